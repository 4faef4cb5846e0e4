/*
 * Tracks whether the platform caches have been loaded, and loads them once on demand. initData
 * fills the entry, custom role, company role, department and module caches under a class lock,
 * checking the DATA_ON flag before and after taking it. An environment change or resetDataOn
 * clears the flag, so the next initData call loads everything again. setUseingFS turns on FS use
 * in the config once and writes the config back.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.ModuleCache;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

public class FSContext {

    /**
     * Read without a lock by isDataOn and by the first check in initData. Inside this class it is
     * set to true only within initData's lock.
     */
    private static boolean DATA_ON = false;

    static{
        // Registered once, when the class loads. An environment change only clears the flag and
        // does not reload any cache.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            /**
             * Environment changed.
             */
            public void envChanged() {
                DATA_ON = false;
                return;
            }
        });
    }

    /**
     * 是否启用FS
     * @return
     */
    public static boolean isUseFS(){
        return FSConfig.getInstance().isUseFS();
    }

    public static void setUseingFS(){
        if (!isUseFS()){
            FSConfig config = FSConfig.getInstance();
            // The second check under the config lock lets only the first of several concurrent
            // callers write the resource. A failed write is logged, and the in-memory flag stays
            // true.
            synchronized (config){
                if (!config.isUseFS()){
                    config.setUseFS(true);
                    try{
                        FRContext.getCurrentEnv().writeResource(config);
                    }catch (Exception e){
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static boolean isDataOn(){
        return DATA_ON;
    }

    public static void resetDataOn(){
        DATA_ON = false;
    }
    /**
     * 初始化缓存数据
     *
     */
    public static void initData() {
        if(DATA_ON){
            return;
        }
        synchronized (FSContext.class) {
            if(!DATA_ON){
                // Each cache loads in its own try block, so one failure is logged and the others
                // still load. DATA_ON becomes true even if every load failed, and stays true until
                // it is reset.
                try {
                    EntryCache.initCacheTree();
                } catch (Exception exc) {
                    FRContext.getLogger().error(
                            "Entry Data inited failed! :" + exc.getMessage(), exc);
                }
                try {
                    CustomRoleCache.initCache();
                } catch (Exception exc) {
                    FRContext.getLogger().error(
                            "Simple Role Data inited failed! :" + exc.getMessage(), exc);
                }
                try {
                    CompanyRoleCache.initCache();
                } catch (Exception exc) {
                    FRContext.getLogger().error(
                            "Job Role Data inited failed! :" + exc.getMessage(), exc);
                }
                try {
                    DepartmentCache.initCacheTree();
                } catch (Exception exc) {
                    FRContext.getLogger().error(
                            "Department Data inited failed! :" + exc.getMessage(), exc);
                }
                try {
                    ModuleCache.initCacheTree();
                } catch (Exception exc) {
                    FRContext.getLogger().error(
                            "Module Data inited failed! :" + exc.getMessage(), exc);
                }
                DATA_ON = true;
            }
        }
    }
}
