/*
 * Read-only model reporting the server's MAC addresses (wrapped under "tablecontent"), the
 * application name joined with its version, and the build number. store does nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.Consts;

import java.io.IOException;

public class JREInforDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		// An IOException from any step is logged. Keys put into pd before the failure stay there.
		try {
			JSONObject ALLMacJSONObject = new JSONObject();
			ALLMacJSONObject.put("tablecontent", GeneralUtils.getMacAddresses());
			pd.put("ALLMACAddress", ALLMacJSONObject);
			pd.put("JARVersion", Consts.APP_NAME  + Consts.VERSION);
			pd.put("JARCreateTime", BaseUtils.readBuildNO());
		} catch (IOException e) {
			  FRContext.getLogger().error(e.getMessage(),e.getCause());
		}
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		// do noting now
	}

}
