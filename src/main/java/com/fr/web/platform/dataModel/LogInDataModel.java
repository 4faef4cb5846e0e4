/*
 * Switches the login page between the embedded UI and a custom one. loadData reports the forward
 * URL, whether the current UI is EmbeddedLogin, and the custom login path, which is empty for
 * other UIs. store installs the chosen UI and persists PrivilegeManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;

public class LogInDataModel extends AbstractPlatformDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		pd.put("forwardUrl", PrivilegeManager.getInstance().getForwardUrl());
		LoginUI ui = PrivilegeManager.getInstance().getUi();
		pd.put("useEmb", Boolean.valueOf(ui instanceof EmbeddedLogin));
		
		// Stays empty unless the current UI is a CustomLogin.
		String customUrl = "";
		//自定义ui的url
		if(ui instanceof CustomLogin){
			customUrl = ((CustomLogin) ui).getLoginPath();
		}
		pd.put("customUrl", customUrl);
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		PrivilegeManager instance = PrivilegeManager.getInstance();
		// When useEmb is false, a CustomLogin is built from the record's customUrl.
		if(pd.getBoolean("useEmb")){
			instance.setUi(new EmbeddedLogin());
		}else{
			instance.setUi(new CustomLogin(pd.getString("customUrl")));
		}

		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

}
