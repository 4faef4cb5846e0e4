/*
 * Server configuration view that ConfigManager implements and registers with ManagerFactory,
 * exposing charset, servlet mapping, global parameters and platform connection.
 */
package com.fr.base;

import com.fr.data.impl.Connection;
import com.fr.stable.ParameterProvider;

public interface ConfigProvider {
	public ParameterProvider[] getGlobal_Parameters();

	public void checkManager();
	
	public String getServerCharset();
	
	public String getServletMapping();
	
	public Connection getPlatformConnection();
	
    public boolean isLicUseLock();
}
