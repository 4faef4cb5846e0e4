/*
 * Manages modules by saving and deleting them through ModuleDAO, then keeping ModuleCache in step,
 * rebuilding the whole cache when a single-entry update throws. Read queries for module lists,
 * tree info and authorized items go to the cache, with the user's privilege set filtered first.
 * Each has…Privilege method checks one fixed management module. It passes the super manager at
 * once and rejects negative user ids. Otherwise it resolves the module ids from the database once,
 * lazily, and then asks UserControl whether the user holds a privilege on that module. All
 * resolved ids live in the shared moduleIds holder, guarded by a lock on the class and a bounded
 * attempt counter.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.cache.ModuleCache;
import com.fr.fs.dao.ModuleDAO;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ModuleControl {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static ModuleControl _instance = null;

    /**
     * Counts how many times initModuleID has tried to load the module ids; once it reaches
     * retryTimes, no further loads are tried.
     */
    private int ID_INIT_MARK = 0;

    /**
     * Holds the resolved module ids; every id stays -1 until initModuleID finds the matching
     * database record.
     */
    private ModuleIds moduleIds = new ModuleIds();

    /**
     * Cap on id-loading attempts, so a missing record does not cause a DAO query on every
     * privilege check.
     */
    private int retryTimes = 5;


    public static ModuleControl getInstance() {
        if(_instance == null) {
            _instance = new ModuleControl();
        }

        return _instance;
    }

    /**
     * Returns true only when the DAO assigned a non-negative id; a null module returns false
     * without touching the DAO or the cache.
     */
    public boolean addModule(Module m) throws Exception {
        if(m != null) {
            // Resets the id to -1 so the check below can tell whether save assigned a real id; if
            // the id is left unchanged, the method returns false and the cache is not touched.
            m.setId(-1L);
            ModuleDAO.getInstance().save(m);

            if(m.getId() >= 0L) {
                // rebuild the whole cache if updating it fails
                try {
                    // If caching the single module fails, reInit rebuilds the cache from scratch,
                    // so the method still reports success for a module that was already persisted.
                    ModuleCache.cache(m);
                } catch(Exception e) {
                    ModuleCache.reInit();
                }

                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Passes true to the cache, while the id and privilege listings below pass false; what the
     * flag selects is defined by ModuleCache.
     */
    public List getAllModules() {
        return ModuleCache.getAllModules(true);
    }

    /**
     * Boxes each cached module id into a Long in cache order; a null cache result gives an empty
     * list rather than null.
     */
    public List getAllModuleIDs() {
        List all = ModuleCache.getAllModules(false);
        List l = new ArrayList();
        if(all != null) {
            int len = all.size();
            Module curModule = null;
            for(int i = 0; i < len; i++) {
                curModule = (Module)all.get(i);
                l.add(new Long(curModule.getId()));
            }
        }
        return l;
    }


    /**
     * Builds one RoleModulePrivilege per cached module with the module id and the constants 1 and
     * 1. Only those whose module id is above 1 are kept, so modules 1, 2 and 5 yield privileges
     * for 2 and 5. A null cache list gives an empty result.
     */
    public List getAllRoleModulePrivilege() {
        List all = ModuleCache.getAllModules(false);
        List l = new ArrayList();
        if(all != null) {
            int len = all.size();
            Module curModule = null;
            RoleModulePrivilege curPrivilege = null;
            for(int i = 0; i < len; i++) {
                curModule = (Module)all.get(i);
                curPrivilege = new RoleModulePrivilege(curModule.getId(), 1L, 1L);
                if(curPrivilege.getModuleid() > 1L) {
             
                try {
					l.add(curPrivilege);
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage());
				}
             
                }
            }
        }
        return l;
    }

    /**
     * The cache is changed only when the DAO reports a deletion, and the DAO's boolean is returned
     * unchanged.
     */
    public boolean deleteModule(long id) throws Exception {

        boolean b = ModuleDAO.getInstance().deleteByID(id);
        if(b) {
            // rebuild the whole cache if updating it fails
            try {
                // If removing the single entry fails, the whole cache is rebuilt so that it does
                // not keep the deleted module.
                ModuleCache.removeCache(id);
            } catch(Exception e) {
                ModuleCache.reInit();
            }
        }

        return b;
    }

    public JSONArray getModuleRootShowInfo(long id) throws Exception {
        return ModuleCache.getModuleRootShowInfo(id);
    }

    public JSONArray getModuleRootInfo() throws JSONException {
        return ModuleCache.getRootNodeInfo();
    }

    /**
     * Gathers the privileges to drop into a separate set and removes them after the loop, because
     * removing from s while its iterator is open could invalidate the iterator. The removal
     * changes the set returned by UserControl, and the remaining set is then turned into JSON by
     * ModuleCache.
     */
    public JSONArray getAuthorizedModuleItems(long userid) throws Exception{
        Set s = UserControl.getInstance().getAllModulePrivileges(userid);
        Iterator it = s.iterator();
        Set p = new HashSet();
        RoleModulePrivilege curRole = null;
        while(it.hasNext()) {
            curRole = (RoleModulePrivilege)it.next();
            if(hasNoAuthority(curRole)) {
                p.add(curRole);
            }
        }
        s.removeAll(p);

        return ModuleCache.getAuthorizedModuleItemsFromPrivilegeSet(s);
    }

    public JSONObject getModuleNodeShowInfo(long rootID, long itemID) throws Exception {
        return ModuleCache.getNodeInfo(rootID, itemID);
    }

    /**
     * Drops a privilege only while grade authority is enabled in FSConfig, when it is unauthorized
     * (0) or targets module id 1 or below. For example, authorized 1 on module 1 is dropped when
     * the setting is on and kept when it is off.
     */
    private boolean hasNoAuthority(RoleModulePrivilege privilege) {
        return FSConfig.getInstance().isGradeAuthority() && (privilege.getAuthorized() == 0L || privilege.getModuleid() <= 1L);
    }

    /**
     * Double-checked load: the outer test skips the lock when no work is needed, and the inner
     * test stops a second thread from repeating a load that finished while it waited. Completion
     * is judged only by LOG: once module 11 is found, later calls never reload, even if other ids
     * are still -1.
     */
    private void initModuleID() throws Exception {
        if(moduleIds.LOG < 0L && ID_INIT_MARK < retryTimes) {
            synchronized(ModuleControl.class) {
                if(moduleIds.LOG < 0L && ID_INIT_MARK < retryTimes) {
                    // Counted before the DAO call, so a findAll that throws still uses up one of
                    // the five attempts, and the exception reaches the caller.
                    ID_INIT_MARK += 1;

                    List all = ModuleDAO.getInstance().findAll();

                    if(all != null) {
                        Module m = null;
                        int len = all.size();
                        for(int i = 0; i < len; i++) {
                            m = (Module)all.get(i);

                            // Records are matched by fixed ids (2, 3, 5, 7–18), and each field
                            // stores the matched value itself; ids not listed here, such as 4 or
                            // 6, are ignored.
                            if(2L == m.getId()) {
                                moduleIds.REPORT_MANAGER = m.getId();

                            } else if(3L == m.getId()) {
                                moduleIds.CUSTOM = m.getId();

                            } else if(5L == m.getId()) {
                                moduleIds.SERVER_SETTINGS = m.getId();

                            } else if(7L == m.getId()) {
                                moduleIds.DATA_SETTINGS = m.getId();

                            } else if(8L == m.getId()) {
                                moduleIds.REGISTER_INFO = m.getId();

                            } else if(9L == m.getId()) {
                                moduleIds.MONITOR = m.getId();

                            } else if(10L == m.getId()) {
                                moduleIds.ACCESS_INFO = m.getId();

                            } else if(11L == m.getId()) {
                                moduleIds.LOG = m.getId();

                            } else if(12L == m.getId()) {
                                moduleIds.SYSEXAM = m.getId();

                            } else if(13L == m.getId()) {
                                moduleIds.PROCESSMANAGER = m.getId();

                            } else if(14L == m.getId()) {
                                moduleIds.TITLE = m.getId();

                            } else if(15L == m.getId()) {
                                moduleIds.BIDATASETTINGS = m.getId();

                            } else if(16L == m.getId()) {
                                moduleIds.SCHEDULE = m.getId();
                            } else if(17L == m.getId()) {
                                moduleIds.MOBILE = m.getId();
                            } else if(18L == m.getId()) {
                            	moduleIds.PRIVILEGE = m.getId();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the super manager passes before any lookup, and negative ids fail before the
     * database is queried. For example, user 42 causes initModuleID and then a privilege check
     * against module 2.
     */
    public boolean hasReportManagerModulePrivilege(long userid) throws Exception{
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.REPORT_MANAGER;

        // An unresolved id throws instead of returning false, so callers can tell a missing module
        // record from a denied user.
        if(rootID < 0L) {
            throw new RuntimeException("[Module REPORTMANAGER ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence as hasReportManagerModulePrivilege, checked against module id 3.
     */
    public boolean hasCustomModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.CUSTOM;

        if(rootID < 0L) {
            throw new RuntimeException("[Module CUSTOM ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }
    
    /**
     * Same sequence, checked against module id 18.
     */
    public boolean hasPrivilegeModulePrivilege(long userid) throws Exception {
    	if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.PRIVILEGE;

        if(rootID < 0L) {
            throw new RuntimeException("[Module CUSTOM ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 5.
     */
    public boolean hasServerSettingsModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.SERVER_SETTINGS;

        if(rootID < 0L) {
            throw new RuntimeException("[Module SERVERSETTINGS ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 7.
     */
    public boolean hasDataSettingsModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.DATA_SETTINGS;

        if(rootID < 0L) {
            throw new RuntimeException("[Module DATASETTINGS ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 8.
     */
    public boolean hasRegisterInfoModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.REGISTER_INFO;

        if(rootID < 0L) {
            throw new RuntimeException("[Module REGISTERINFO ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 9.
     */
    public boolean hasMonitorModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.MONITOR;

        if(rootID < 0L) {
            throw new RuntimeException("[Module MONITOR ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 10.
     */
    public boolean hasAccessInfoModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.ACCESS_INFO;

        if(rootID < 0L) {
            throw new RuntimeException("[Module ACCESSINFO ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }


    /**
     * Same sequence, checked against module id 11, the id whose presence also ends further loading
     * in initModuleID.
     */
    public boolean hasLogModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.LOG;

        if(rootID < 0L) {
            throw new RuntimeException("[Module LOG ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 16.
     */
    public boolean hasScheduleModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.SCHEDULE;

        if(rootID < 0L) {
            throw new RuntimeException("[Module SCHEDULE ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 12.
     */
    public boolean hasSysExamModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.SYSEXAM;

        if(rootID < 0L) {
            throw new RuntimeException("[Module SYSEXAM ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 13.
     */
    public boolean hasProcessManagerModulePrivilege(long userid) throws Exception {
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.PROCESSMANAGER;

        if(rootID < 0L) {
            throw new RuntimeException("[Module PROCESSMANAGER ID] inited failed!");
        }

        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 14.
     */
    public boolean hasFSTitlePrivilege(long userid) throws Exception{
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.TITLE;

        if(rootID < 0L) {
            throw new RuntimeException("[Module TITLE ID] inited failed!");
        }
        
        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }

    /**
     * Same sequence, checked against module id 15.
     */
    public boolean hasBIManagerPrivilege(long userid) throws Exception{
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.BIDATASETTINGS;

        if(rootID < 0L) {
            throw new RuntimeException("[Module BIData ID] inited failed!");
        }
        
        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }
    
    /**
     * 是否具有移动端模块权限
     */
    public boolean hasMobileManagerPrivilege(long userid) throws Exception{
        // Same sequence, checked against module id 17.
        if(userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if(userid < 0L) {
            return false;
        }

        initModuleID();

        long rootID = moduleIds.MOBILE;

        if(rootID < 0L) {
            throw new RuntimeException("[Module BIData ID] inited failed!");
        }
        
        return UserControl.getInstance().hasModulePrivilege(userid, rootID);
    }


    /**
     * Per-instance holder of the resolved ids; -1 marks an id not yet found, and each privilege
     * method treats a negative value as a failed initialization.
     */
    private class ModuleIds {

        private long REPORT_MANAGER = -1L;
        private long CUSTOM = -1L;
        private long SERVER_SETTINGS = -1L;
        private long DATA_SETTINGS = -1L;
        private long REGISTER_INFO = -1L;
        private long MONITOR = -1L;
        private long ACCESS_INFO = -1L;
        private long LOG = -1L;
        private long SYSEXAM = -1L;
        private long PROCESSMANAGER = -1L;
        private long TITLE = -1L;
        private long BIDATASETTINGS = -1L;
        private long SCHEDULE = -1L;
        private long MOBILE = -1L;
        private long PRIVILEGE = -1L;

    }

}
