package com.fr.general;

import com.fr.base.ConfigProvider;
import com.fr.cache.CacheProvider;

/**
 * This class creates some Managers to provide the context fun
 * for the class in com.fr.general.
 */
public class ManagerFactory {
	
	/**
	 * Both providers stay null until registered, so getCacheProvider returns null before
	 * registerCacheProvider is called.
	 */
	private static CacheProvider cacheProvider;
	private static ConfigProvider configProvider;

	/**
	 * Register a cache provider.
	 * @param cacheProvider cache provider.
	 *
	 * 注册一个缓存提供者。
	 * @param cacheProvider 缓存提供者
	 * */
    public static void registerCacheProvider(CacheProvider cacheProvider) {
		ManagerFactory.cacheProvider = cacheProvider;
	}

	/**
	 * Gets the global cache provider.
	 * @return the provider.
	 *
	 * 获得全局的缓存提供者
	 * @return 缓存提供者
	 * */
    public static CacheProvider getCacheProvider() {
		return cacheProvider;
	}

	/**
	 * Register a config provider. Over rides the old config
	 * provider.
	 * @param configProvider the config provider.
	 *
	 * 注册一个配置文件提供者，覆盖老的
	 * @param configProvider 配置文件提供者.
	 * */
    public static void registerConfigProvider(ConfigProvider configProvider) {
		ManagerFactory.configProvider = configProvider;
	}

	/**
	 * Gets the global config provider.
	 * @return config provider.
	 *
	 * 获得所有的配置文件。
	 * @return 配置文件的提供者
	 * */
    public static ConfigProvider getConfigProvider(){
        // checkManager runs on every call. Calling this before registerConfigProvider throws a
        // NullPointerException.
        configProvider.checkManager();
		return configProvider;
	}
}
