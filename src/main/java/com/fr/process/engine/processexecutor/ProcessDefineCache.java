/*
 * Caches process definitions by name in a static map. The map is built from the ProcessOB rows in
 * the database, with each definition read through ProcessIOUtils. getInstance creates a new
 * instance and reloads whenever the map is empty, and an environment change clears the map so the
 * next call reloads it. addProcessOB also writes the definition out and files it under a
 * SystemOfProcesses in SystemCache.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

public class ProcessDefineCache {
    private static ProcessDefineCache pdc = null;
    private static HashMap map = new HashMap();

    static {
        try {
            getInstance().initProcessCache();
            GeneralContext.addEnvChangedListener(new EnvChangedListener() {
                public void envChanged() {
                    try {
                        ProcessDefineCache.getInstance().clearProcessDefineCache();
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            });
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    public static synchronized ProcessDefineCache getInstance() {
        // Whether the map is empty, not whether the instance is null, decides a reload. So if no
        // definition could be read, the cache is rebuilt on every call.
        if (map.size() == 0) {
            pdc = new ProcessDefineCache();
            try {
                pdc.initProcessCache();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return pdc;
    }

    private void clearProcessDefineCache() throws Exception {
        pdc = null;
        map.clear();
    }

    private synchronized void initProcessCache() throws Exception {
        if (map.size() == 0) {
            List list = ProcessOB.getDaoAccess().findAll();
            for (int i = 0, size = list.size(); i < size; i++) {
                ProcessOB po = (ProcessOB) list.get(i);
                // Rows for which readProcess returns null are skipped and never enter the map.
                ProcessOB rpo = ProcessIOUtils.readProcess(po.getName());
                if (rpo == null) {
                    continue;
                }
                //此时一定要将po的id赋值给rpo，否则以后使用时会出问题
                rpo.setId(po.getId());
                map.put(rpo.getName(), rpo);
            }
        }
    }

    public ProcessOB getProcess(String name) throws Exception {
        if (!map.containsKey(name)) {
            return null;
        }
        return (ProcessOB) map.get(name);
    }

    /**
     * Scans all cached definitions and compares IDs. A negative ID or no match gives null.
     */
    public ProcessOB getProcessByID(long ID) throws Exception {
        synchronized (this) {
            if (ID < 0) {
                System.out.println("===============id<0:" + ID);
                return null;
            }
            ProcessOB[] obs = getAllProcess();
            for (int i = 0, len = obs.length; i < len; i++) {
                if (obs[i].getId() == ID) {
                    return obs[i];
                }
            }
            System.out.println("===================" + obs.length);
            return null;
        }
    }

    public ProcessOB[] getAllProcess() throws Exception {
        return (map.size() == 0) ? new ProcessOB[0] : (ProcessOB[]) map.values().toArray(new ProcessOB[map.size()]);
    }

    public void addProcessOB(ProcessOB po) throws Exception {
        map.put(po.getName(), po);
        ProcessIOUtils.writeProcess(po);

        //[新建系统]作为一个进程的分享
        String name = po.getShareProcessName();
        // The system is keyed by the shared process name when one is set, otherwise by this
        // process's own name. An existing system is reused or a missing one is created, and the
        // process name is added before the system is saved or updated and registered in
        // SystemCache.
        String systemname = "";
        SystemOfProcesses sop = null;
        if (StringUtils.isNotEmpty(name)) {
            systemname = SystemCache.getOrCreateSystemName(name);
            sop = SystemCache.getSystem(systemname);
        } else {
            systemname = SystemCache.getOrCreateSystemName(po.getName());
            sop = SystemCache.getSystem(systemname);
        }
        if (sop == null) {
            sop = new SystemOfProcesses(systemname);
        }
        sop.addProcess(po.getName());
        if (sop.getId() > -1) {
            sop.update();
        } else {
            sop.save();
        }
        SystemCache.addSystemOfProcesses(sop);
    }

    /**
     * Removes only the cached entry and the definition file. The database row and the system
     * membership are left as they are.
     */
    public void removeProcess(String name) throws Exception {
        if (getProcess(name) == null) return;
        map.remove(name);
        ProcessIOUtils.removeProcessFile(name);
    }
}
