/*
 * Publishes the names of every authority the authentication provider lists, under "allroles".
 * Saving does nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AuthenticationProvider;

public class ControlDataModel extends ProviderDataModel {

	@Override
	protected void loadProviderData(PlatFormData pd, AuthenticationProvider provider) {
		JSONArray allroles = new JSONArray();		
	    
		// Starts as an empty array, so a failing listAuthorities still yields an empty "allroles"
		// list.
		Authority[] authorities = new Authority[0];
		try {
			authorities = provider.listAuthorities();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
		
		int size = authorities.length;
		
		for (int i = 0; i < size; i++) {
			allroles.put(authorities[i].getName());
		}
		pd.put("allroles", allroles);
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		// do noting now

	}

}
