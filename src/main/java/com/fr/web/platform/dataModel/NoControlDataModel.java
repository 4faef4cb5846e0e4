/*
 * Turns privilege control off. store clears the filter on PrivilegeManager, unregisters it, and
 * persists the manager. Loading supplies nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;

public class NoControlDataModel extends AbstractPlatformDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		// do noting now
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		PrivilegeManager.getInstance().setPrivilegeFilter(null);
		PrivilegeFilterRegister.removePrivilegeFilter();
		
		
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

}
