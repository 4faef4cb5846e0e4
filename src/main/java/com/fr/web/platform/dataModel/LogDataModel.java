/*
 * Reads and saves the server log level and the log mail address held in ConfigManager, persisting
 * the manager after each save.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

import java.util.logging.Level;

public class LogDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		pd.put("logLevel", ConfigManager.getInstance().getServerLogLevel());
		pd.put("mailAddress4log", ConfigManager.getInstance().getMailAddress4log());
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		// Level.parse accepts names such as "WARNING" or integer strings. Unknown text throws
		// before either setter runs, so nothing is changed or written.
		ConfigManager.getInstance().setServerLogLevel(Level.parse(pd.getString("logLevel")));
		ConfigManager.getInstance().setMailAddress4log(pd.getString("mailAddress4log"));
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}

}
