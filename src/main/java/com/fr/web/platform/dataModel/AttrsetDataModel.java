/*
 * Moves server settings between the global ConfigManager and a PlatFormData record. loadData fills
 * the record with fixed folder names plus the current charset, servlet mapping, gzip and
 * license-lock flags. store writes the edited values back and persists the manager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

public class AttrsetDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		// Fixed folder names, not read from configuration. store never reads them back.
		pd.put("reportletsName", "reportlets");
		pd.put("resourcesName", "resources");
		pd.put("serverCharSet",ConfigManager.getInstance().getServerCharset());
		pd.put("serverletMapping", ConfigManager.getInstance().getServletMapping());
		pd.put("isSupportGzip", ConfigManager.getInstance().isSupportGzip());
		pd.put("isLicUseLock", ConfigManager.getInstance().isLicUseLock());
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		
		// The string settings are changed only when the key is present, so an omitted field keeps
		// its current value.
		if(pd.getString("serverCharSet")!=null){
			ConfigManager.getInstance().setServerCharset(pd.getString("serverCharSet"));
		}
		
		if (pd.getString("serverletMapping") != null) {
			ConfigManager.getInstance().setServletMapping(pd.getString("serverletMapping"));
		}
		// Both flags are written on every save, unlike the two strings above.
		ConfigManager.getInstance().setSupportGzip(pd.getBoolean("isSupportGzip"));
		ConfigManager.getInstance().setLicUseLock(pd.getBoolean("isLicUseLock"));
		// Persists once, after all setters, so the saved resource holds every change.
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}

}
