/*
 * Keeps an in-memory map from system name to SystemOfProcesses, filled once when the class loads.
 * Loading lists the records from the DAO, reads each system's XML file through SystemIOUtils and
 * copies the record's id onto the loaded object. Lookups by name, id or contained process search
 * this map. Additions and removals change the map and the matching file together. createSystemName
 * proposes a name that is not yet a key.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.process.pdl.io.SystemIOUtils;
import com.fr.process.pdl.processdefine.SystemOfProcesses;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class SystemCache {
    
    /**
     * Shared static state keyed by system name, with SystemOfProcesses values; every method in the
     * class reads or changes this one map.
     */
    private static HashMap map = new HashMap();

    static {
        try {
            // Runs once, at class initialization; a failure is only logged, so the class still
            // loads with whatever entries were put before the exception.
            initSystemCache();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    private static void initSystemCache() throws Exception {
        if(map.size() == 0) {
            List list =  SystemOfProcesses.getDaoAccess().findAll();
            Iterator iter = list.iterator();
            while(iter.hasNext()) {
                SystemOfProcesses systemOB = (SystemOfProcesses)iter.next();
                // The DAO record contributes only the name used to find the file and the id copied
                // below; the rest of the definition comes from the file.
                SystemOfProcesses sys = SystemIOUtils.readSystem(systemOB.getSystemName());
                sys.setId(systemOB.getId());
                map.put(sys.getSystemName(),sys);
            }
        }
    }

    /**
     * Linear scan over every system and its processes; returns the first owning system's name in
     * HashMap iteration order, or "" when nothing matches or the map is empty.
     */
    public static String getSystemNameOfProcess(String processName) {
        if(map.size() == 0) {
            return "";
        }
        Iterator it = map.keySet().iterator();
        while(it.hasNext()) {
            String key = (String)it.next();
            SystemOfProcesses system = (SystemOfProcesses)map.get(key);
            int len = system.getProcessesLength();
            for(int i = 0; i < len; i++) {
                if(processName.equals(system.getProcess(i))){
                    return key;
                }
            }
        }
        return "";
    }

    /**
     * 获取流程所在的文件夹 如果没有该框架 将创建新的框架
     */
    public static String getOrCreateSystemName(String processname) {
        // An empty result means no system holds the process; the new name is only returned, not
        // added to the map, so the caller must register it.
        String result = getSystemNameOfProcess(processname);
        if (result.equals("")) {
            return createSystemName();
        }
        return result;
    }

    /**
     * Searches from size+1 upward: with keys System1 and System3, size is 2, System3 is taken and
     * System4 is returned although System2 is free. An empty map gives System1; if all candidates
     * below 1000 are taken, a fixed name is returned.
     */
    public static String createSystemName() {
        int size = map.size();
        if (size == 0) {
            return "System1";
        }
        Set keys = map.keySet();
        for (int i = size + 1; i < 1000; i++) {
            String temp = "System" + i;
            if (!keys.contains(temp)) {
                return temp;
            }
        }
        return "Systemsomanysystem";
    }

    public static SystemOfProcesses getSystem(String systemName) {
        if (!map.containsKey(systemName)) {
            return null;
        }
        return ((SystemOfProcesses)map.get(systemName));
    }

    /**
     * A negative id returns null without searching; otherwise every cached system is compared
     * against the id.
     */
    public static SystemOfProcesses getSystemByID(long id) throws Exception {
        if(id < 0) {
            return null;
        }else {
            SystemOfProcesses[] systems = getAllSystem();
            int len = systems.length;
            for(int i = 0; i < len; i++) {
                if(systems[i].getId() == id) {
                    return systems[i];
                }
            }
        }
        return null;
    }

    public static SystemOfProcesses[] getAllSystem() throws Exception {
        // Returns a fresh array of the values, so changing the array does not change the map; an
        // empty map gives a zero-length array.
        return (map.size() == 0) ? new SystemOfProcesses[0] : (SystemOfProcesses[])map.values().toArray(new SystemOfProcesses[map.size()]);
    }

    public static void addSystemOfProcesses(SystemOfProcesses systemOfProcesses) throws Exception {
        // The map is updated before the file is written, so a failing write still leaves the entry
        // cached; an existing system with the same name is replaced.
        map.put(systemOfProcesses.getSystemName(),systemOfProcesses);
        SystemIOUtils.writeSystem(systemOfProcesses);
    }

    private static void removeSystemByID(long id) throws Exception {
        SystemOfProcesses system = getSystemByID(id);
        if(system == null) {
            return ;
        }
        removeSystem(system.getSystemName());
    }

    public static void removeSystem(String systemName) throws Exception {
        SystemOfProcesses system = getSystem(systemName);
        // An unknown name is a no-op: neither the map nor any file is touched.
        if(system == null) {
            return ;
        }
        map.remove(systemName);
        SystemIOUtils.removeSystemFile(systemName);
    }
    
    /**
     * The static initializer does not run again, so after clearing, the map stays empty until
     * systems are added through addSystemOfProcesses.
     */
    public void clearCache(){
    	map.clear();
    }
}
