/*
 * Edits the cache configuration held by CacheManager. loadData publishes the in-memory element
 * limit, the eviction policy, the idle and live times in seconds, and the always-reload-template
 * flag. store applies the values present in the record and then writes CacheManager back through
 * the current environment.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.file.CacheManager;
import com.fr.json.JSONException;

public class CacheSetDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		pd.put("maxElementsInMemory", CacheManager.getInstance().getDbConfig().getMaxElementsInMemory());
		pd.put("memoryStoreEvictionPolicy", CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy());
		pd.put("timeToIdleSeconds", CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds());
		pd.put("timeToLiveSeconds", CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds());
		pd.put("alwaysReloadTpl", CacheManager.getInstance().isAlwaysReloadTpl());
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {

		// Presence is tested with getString before parsing with getInt or getLong, so missing
		// fields keep their current setting rather than being parsed.
		if(pd.getString("maxElementsInMemory") != null){
			CacheManager.getInstance().getDbConfig().setMaxElementsInMemory(pd.getInt("maxElementsInMemory"));
		}
		if(pd.getString("memoryStoreEvictionPolicy") != null){
			CacheManager.getInstance().getDbConfig().setMemoryStoreEvictionPolicy(pd.getString("memoryStoreEvictionPolicy"));
		}
		if(pd.getString("timeToIdleSeconds") != null){
			CacheManager.getInstance().getDbConfig().setTimeToIdleSeconds(pd.getLong("timeToIdleSeconds"));
		}
		if(pd.getString("timeToLiveSeconds") != null){
			CacheManager.getInstance().getDbConfig().setTimeToLiveSeconds(pd.getLong("timeToLiveSeconds"));
		}
		// The reload flag has no presence check and is set on every save.
		CacheManager.getInstance().setAlwaysReloadTpl(pd.getBoolean("alwaysReloadTpl"));

		// Persists CacheManager, not ConfigManager, since that is where these settings live.
		FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
	}

}
