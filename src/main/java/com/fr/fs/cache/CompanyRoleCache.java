package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The privileges of the company roles by role id, read from the control's CompanyRoleDAO (as
 * CustomRoleCache does for the custom roles).
 */
public class CompanyRoleCache {

    /**
     * Keys are Long role ids and values are RoleCacheInfo. The Hashtable's own monitor is also the
     * lock for loading and clearing, so while it is held, other threads' get and put calls wait.
     */
    private static Map roleMap = new Hashtable(128);
    /**
     * Per-role locks for adding or removing a single role.
     */
    private static final IDLockCreator JROLE_ID_LOCK_CREATOR = new IDLockCreator();

    private CompanyRoleCache() {
    }

    /**
     * If loading fails, the cache stays empty and this answers false.
     */
    public static boolean containCache(long roleID) {
        try {
            initCache();
        } catch (Exception exception) {
            // an empty cache answers false
        }
        return roleMap.containsKey(new Long(roleID));
    }

    /**
     * Reads every company role with its privileges unless the cache holds some already.
     */
    public static void initCache() throws Exception {
        // The load runs under the map lock so that only one thread reads the DAO. A non-empty map
        // is taken to mean the roles are loaded. With no company roles, every call reads findAll
        // again.
        synchronized (roleMap) {
            if (!roleMap.isEmpty()) {
                return;
            }
            try {
                List list = FSConfig.getInstance().getControl().getCompanyRoleDAO().findAll();
                // A null list reads as no roles, and null rows are skipped.
                for (int i = 0; list != null && i < list.size(); i++) {
                    CompanyRole role = (CompanyRole) list.get(i);
                    if (role != null) {
                        roleMap.put(new Long(role.getId()), createJRoleCacheInfo(role));
                    }
                }
            } catch (Exception ex) {
                // A partly filled map would count as loaded and block any further reload, so it is
                // emptied before the error is rethrown.
                roleMap.clear();
                throw ex;
            }
        }
    }

    /**
     * Caches a role just added, with no privileges yet.
     */
    public static void cacheNew(CompanyRole companyRole) throws Exception {
        if (companyRole == null) {
            return;
        }
        // Loads first. Putting the new role into an empty map would mark the cache as loaded and
        // keep the other roles out.
        initCache();
        Object lock = JROLE_ID_LOCK_CREATOR.getIDLock(companyRole.getId());
        try {
            synchronized (lock) {
                // A role that is already cached keeps its privileges.
                if (!roleMap.containsKey(new Long(companyRole.getId()))) {
                    roleMap.put(new Long(companyRole.getId()), new RoleCacheInfo());
                }
            }
        } finally {
            // releaseIDLock drops the last id this thread took, so each getIDLock needs this
            // release in a finally block.
            JROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    private static RoleCacheInfo createJRoleCacheInfo(CompanyRole role) throws Exception {
        RoleCacheInfo info = new RoleCacheInfo();
        CompanyRoleDAO dao = FSConfig.getInstance().getControl().getCompanyRoleDAO();
        long id = role.getId();
        Set entries = dao.getEntryPrivileges(id);
        // A null set from the DAO counts as no privileges; the same holds for the sets below.
        for (Iterator it = entries == null ? null : entries.iterator(); it != null && it.hasNext(); ) {
            RoleEntryPrivilege p = (RoleEntryPrivilege) it.next();
            info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(p.getType(), p.getEntryid(), p.getView(), p.getAuthorized(), p.getEdit()));
        }
        Set es = dao.getESPrivileges(id);
        for (Iterator it = es == null ? null : es.iterator(); it != null && it.hasNext(); ) {
            RoleESPrivilege p = (RoleESPrivilege) it.next();
            info.ESPrivilegeSet.add(EntryTypeAndID.getInstance(p.getType(), p.getEntryid()));
        }
        addAll(info.moduleSet, dao.getModulePrivileges(id));
        addAll(info.depandcrolePrivilegeSet, dao.getDepAndCrolePrivileges(id));
        addAll(info.templateSet, dao.getTemplatePrivileges(id));
        addAll(info.dataConnectionSet, dao.getDataConnectionPrivileges(id));
        // The plate privileges are added by RoleCacheInfo itself.
        info.addPrivileges4Plates(id, true);
        return info;
    }

    private static void addAll(Set to, Set from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    /**
     * The map lock is held across the clear and the reload, so no other thread sees the empty map
     * in between. initCache takes the same lock again, which Java allows.
     */
    public static void reinitCache() {
        synchronized (roleMap) {
            roleMap.clear();
            try {
                initCache();
            } catch (Exception e) {
                // read again by the next reader
            }
        }
    }

    /**
     * The next call that goes through initCache loads every role again.
     */
    public static void clearCache() {
        synchronized (roleMap) {
            roleMap.clear();
        }
    }

    /**
     * This does not load the cache first; an id that is not cached is simply ignored.
     */
    public static void removeCache(long roleID) {
        Object lock = JROLE_ID_LOCK_CREATOR.getIDLock(roleID);
        try {
            synchronized (lock) {
                roleMap.remove(new Long(roleID));
            }
        } finally {
            JROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    /**
     * 获取所有入口权限
     * @param roleID  角色ID
     * @param isfull  是否是完整对象
     * @return 入口权限列表
     */
    public static List getAllEntryPrivileges(long roleID, boolean isfull) {
        try {
            initCache();
        } catch (Exception ex) {
        }
        // An unknown role, or a failed load, gives an empty list.
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(new Long(roleID));
        List vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                EntryTypeAndID etid = null;
                Iterator it = roleCacheInfo.entryPrivilegeSet.iterator();
                while (it.hasNext()) {
                    etid = (EntryTypeAndID)it.next();
                    if (isfull) {
                        // In full mode each call builds a fresh EntryTypeAndID with the same
                        // values, so callers never receive the cached element itself.
                        vts.add(EntryTypeAndID.getInstance(etid.getType(), etid.getId(), etid.getView(), etid.getAuthorized(), etid.getEdit()));
                    } else {
                        // In short mode each item is the type and ID joined as text. For example,
                        // type 1 and ID 23 give "123", which is ambiguous with type 12 and ID 3.
                        vts.add(etid.getType() + "" + etid.getId());
                    }
                }
            }
        }
        return vts;
    }

    /**
     * 获取角色的所有连接池权限
     * @param roleID 角色ID
     * @return 角色的所有连接池权限
     */
    public static List getAllDataConnectionPrivileges(long roleID) {
        try {
            initCache();
        } catch (Exception ex) {

        }
        // The long is auto-boxed to Long here, which gives the same key as new Long.
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(roleID);
        List vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                RoleDataConnectionPrivilege rdp = null;
                Iterator it = roleCacheInfo.dataConnectionSet.iterator();
                while (it.hasNext()) {
                    rdp = (RoleDataConnectionPrivilege)it.next();
                    // Only the connection names are returned.
                    vts.add(rdp.getName());
                }
            }
        }
        return vts;
    }

    /**
     * 返回角色的模版权限.
     * @param roleID 角色ID.
     * @return 返回角色ID对应的模版权限.
     */
    public static List getAllTemplatePrivileges(long roleID) {
        try {
            initCache();
        } catch (Exception ex) {
        }
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(roleID);
        List vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                RoleTemplatePrivilege rcp = null;
                Iterator it = roleCacheInfo.templateSet.iterator();
                while (it.hasNext()) {
                    rcp = (RoleTemplatePrivilege)it.next();
                    // Unlike the entry getters, the privilege objects themselves are returned, not
                    // copies.
                    vts.add(rcp);
                }
            }
        }
        return vts;
    }

    /**
     * 返回角色的部门角色权限.
     * @param roleID 角色ID.
     * @param isfull 是否是完整对象
     * @return 返回角色的部门角色权限.
     * @throws JSONException  转换JSON异常
     */
    public static List getAllDepAndCRolePrivileges(long roleID, boolean isfull) {
        try {
            initCache();
        } catch (Exception ex) {
        }
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(new Long(roleID));
        ArrayList vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                RoleDepAndCRolePrivilege rp = null;
                Iterator it = roleCacheInfo.depandcrolePrivilegeSet.iterator();
                while (it.hasNext()) {
                    rp = (RoleDepAndCRolePrivilege)it.next();
                    if (isfull) {
                        // Full mode returns the cached objects themselves, unlike the entry
                        // getter, which returns copies.
                        vts.add(rp);
                    } else {
                        // Same joined "type"+"id" string form as the entry getter, built from the
                        // department or role ID.
                        vts.add(rp.getType() + "" + rp.getDeporcroleid());
                    }
                }
            }
        }
        return vts;
    }

    /**
     * 返回角色的ES模板权限.
     * @param roleID 角色ID.
     * @param isfull 是否是完整对象
     * @return  返回角色的ES模板权限.
     */
    public static List getAllESPrivileges(long roleID, boolean isfull) {
        try {
            initCache();
        } catch (Exception ex) {
        }
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(new Long(roleID));
        List vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                EntryTypeAndID et = null;
                Iterator it = roleCacheInfo.ESPrivilegeSet.iterator();
                while (it.hasNext()) {
                    et = (EntryTypeAndID)it.next();
                    if (isfull) {
                        // Full mode copies only the type and the id.
                        vts.add(EntryTypeAndID.getInstance(et.getType(), et.getId()));
                    } else {
                        vts.add(et.getType() + "" + et.getId());
                    }
                }
            }
        }
        return vts;
    }

    /**
     * 获取所有模块权限.
     * @param roleID 角色ID
     * @return 返回角色的所有模块权限.
     */
    public static List getAllModulePrivileges(long roleID) {
        try {
            initCache();
        } catch (Exception ex) {
        }
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(new Long(roleID));
        List vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                RoleModulePrivilege rp = null;
                Iterator it = roleCacheInfo.moduleSet.iterator();
                while (it.hasNext()) {
                    rp = (RoleModulePrivilege)it.next();
                    // The cached privilege objects are returned, not copies.
                    vts.add(rp);
                }
            }
        }
        return vts;
    }

    /**
     * 返回角色的板块权限.
     * @param roleID 角色ID.
     * @param plateName 板块名称.
     * @return 返回角色的板块权限.
     */
    public static List getAllPrivilegesWithPlateName(long roleID, String plateName) {
        try {
            initCache();
        } catch (Exception ex) {
        }
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(new Long(roleID));
        List vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                Set set = roleCacheInfo.getPlatePrivilege(plateName);
                // Returns null, not an empty list, when the role is cached but has no set for this
                // plate. An unknown role still yields an empty list.
                if (set == null) {
                    return null;
                }
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    vts.add(it.next());
                }
            }
        }
        return vts;
    }

    public static void refreshModulePrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshModulePrivileges(roleMap, roleID, privileges);
    }

    public static void refreshPrivilegesWithPlateName(long roleID, Set privileges, String plateName) {
        RoleCacheUtils.refreshPlatePrivileges(roleMap, roleID, privileges, plateName);
    }

    public static void refreshEntryPrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, roleID, privileges);
    }

    /**
     * Moves the role's privilege of an entry to another entry id (entries sorted).
     */
    public static void refreshEntryPrivileges(long roleID, int type, long oldEntryID, long newEntryID) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, roleID, type, oldEntryID, newEntryID);
    }

    public static void refreshTemplatePrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshTemplatePrivileges(roleMap, roleID, privileges);
    }

    public static void refreshDepAndCrolePrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, roleID, privileges);
    }

    public static void refreshDataConnectionPrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, roleID, privileges);
    }

    public static void refreshESPrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshESPrivileges(roleMap, roleID, privileges);
    }

    public static boolean containModulePrivilege(long roleID, long moduleID) {
        return RoleCacheUtils.containModulePrivilege(roleMap, roleID, moduleID);
    }

    public static boolean containPlatePrivilege(long roleID, long id, String plateName) {
        return RoleCacheUtils.containPlatePrivilege(roleMap, roleID, id, plateName);
    }

    public static boolean containEntryPrivilege(long roleID, int type, long id) {
        return RoleCacheUtils.containEntryPrivilege(roleMap, roleID, type, id);
    }
}
