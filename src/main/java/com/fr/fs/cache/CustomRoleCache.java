/*
 * Keeps an in-memory, lazily loaded map from custom role ID to a RoleCacheInfo. Each entry holds
 * the role's name and its entry, ES, module, department-and-role, template, data-connection and
 * plate privileges. initCache fills the map from the custom role DAO on first use and treats an
 * empty map as not yet loaded. Most readers call it first, ignore its failure, then copy the
 * requested set into a new list while holding the RoleCacheInfo's monitor. Writers either replace
 * single roles under a per-ID lock or pass the shared map to RoleCacheUtils for per-set refreshes.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.json.JSONException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomRoleCache {
    /**
     * Maps role ID (boxed as Long) to RoleCacheInfo. Its monitor guards whole-map loading and
     * resetting. An empty map also means not loaded, so if the DAO returns no roles, every later
     * initCache call queries it again.
     */
    private static Map roleMap = new Hashtable(128);
    /**
     * Supplies per-role-ID lock objects so cacheNew and removeCache serialize on one role without
     * holding the whole map's monitor.
     */
    private static final IDLockCreator SROLE_ID_LOCK_CREATOR = new IDLockCreator();

    /**
     * 判断是否包含角色的缓存
     * @param roleID  角色ID
     * @return true表示包含.
     */
    public static boolean containCache(long roleID) {
        // A load failure is ignored here; initCache's rollback leaves the map empty, so the lookup
        // simply reports false.
        try {
            initCache();
        } catch (Exception exception) {
        }
        // IDs are boxed to Long to match the keys written by cache and cacheNew.
        Long roleKey = new Long(roleID);
        return roleMap.containsKey(roleKey);
    }

    /**
     * 初始化自定角色缓存
     * @throws Exception 抛出异常
     */
    public static void initCache() throws Exception {
        // Checking and filling under the map monitor means concurrent first callers load once; the
        // others wait, then see a non-empty map and return.
        synchronized (roleMap) {
            if (!roleMap.isEmpty()) {
                return;
            }
            try {
                List customRoleList = FSConfig.getInstance().getControl().getCustomRoleDAO().findAll();
                if (customRoleList != null) {
                    int customRoleListSize = customRoleList.size();
                    for (int index = 0; index < customRoleListSize; index++) {
                        // Null elements are skipped inside cache, but an exception for any single
                        // role aborts the whole load.
                        cache((CustomRole)customRoleList.get(index));
                    }
                }
            } catch (Exception ex) {
                // Rolls back partially cached roles so the map reads as not loaded and the next
                // caller retries the full load instead of using a half-filled cache.
                roleMap.clear();
                throw ex;
            }
        }
    }

    /**
     * 添加角色缓存
     * @param customRole  自定角色
     * @throws Exception  抛出异常
     */
    private static void cache(CustomRole customRole) throws Exception {
        if (customRole == null) {
            return;
        }
        // Builds the full privilege snapshot, which queries the DAOs for each privilege kind,
        // before the put, so the map never holds a role without its sets.
        RoleCacheInfo roleCacheInfo = createSRoleCacheInfo(customRole);
        roleMap.put(new Long(customRole.getId()), roleCacheInfo);
    }

    /**
     * 添加自定义角色缓存
     * @param customRole 自定义角色
     * @throws Exception 异常
     */
    public static void cacheNew(CustomRole customRole) throws Exception {
        if (customRole == null) {
            return;
        }
        // Loads first: if this role were put into a still-empty map, initCache would see the map
        // as non-empty and never load the other roles.
        initCache();
        Object sroleIDLock = SROLE_ID_LOCK_CREATOR.getIDLock(customRole.getId());
        try {
            // An already-cached role is left untouched and keeps its loaded privileges; a new role
            // gets only its name, with no privileges read from the DAOs.
            synchronized (sroleIDLock) {
                if (roleMap.containsKey(new Long(customRole.getId()))) {
                    return;
                }
                RoleCacheInfo roleCacheInfo = new RoleCacheInfo();
                roleCacheInfo.name = customRole.getRolename();
                roleMap.put(new Long(customRole.getId()), roleCacheInfo);
                return;
            }
        } finally {
            // Runs on every exit, including the early return, so each getIDLock is matched by one
            // releaseIDLock.
            SROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    /**
     * 根据id获得自定角色的名称
     * @param roleID 角色ID
     * @return 角色名称，不存在时返回null
     */
    public static String getSRoleName(long roleID) {
        try {
            initCache();
        } catch (Exception exception) {
        }
        // Yields null for an unknown role and also when the load failed.
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(new Long(roleID));
        if (roleCacheInfo != null) {
            // Reads the name under the same monitor that refreshCustomRoleName writes it with.
            synchronized (roleCacheInfo) {
                return roleCacheInfo.name;
            }
        }
        return null;
    }

    /**
     * 添加角色的配置信息
     * @param customRole  自定义角色
     * @return 自定义角色的配置信息
     * @throws Exception 抛出异常
     */
    private static RoleCacheInfo createSRoleCacheInfo(CustomRole customRole) throws Exception {
        RoleCacheInfo roleCacheInfo = new RoleCacheInfo();
        roleCacheInfo.name = customRole.getRolename();
        //查找角色权限
        CustomRoleDAO customRoleDAO = FSConfig.getInstance().getControl().getCustomRoleDAO();
        // IDs below -1000 mark roles whose entry, module, department-and-role, template and
        // data-connection privileges come from TableDataCustomRoleDAO by role name. For example,
        // ID -1001 is such a role, while -1000 and above read from customRoleDAO by ID.
        boolean isTableRole = false;
        if (customRole.getId() < -1000L) {
            isTableRole = true;
        }
        //Entry
        Set entryPrivileges = null;
        if (isTableRole) {
            entryPrivileges = TableDataCustomRoleDAO.getInstance().getEntryPrivileges(
                customRole.getRolename());
        } else {
            entryPrivileges = customRoleDAO.getEntryPrivileges(customRole.getId());
        }
        if (entryPrivileges != null) {
            Iterator it = entryPrivileges.iterator();
            while (it.hasNext()) {
                RoleEntryPrivilege entryPrivilege = (RoleEntryPrivilege)it.next();
                // Each privilege is reduced to an EntryTypeAndID carrying type, entry ID and the
                // view, authorized and edit flags.
                roleCacheInfo.entryPrivilegeSet.add(EntryTypeAndID.getInstance(entryPrivilege.getType(), entryPrivilege.getEntryid(),
                    entryPrivilege.getView(), entryPrivilege.getAuthorized(), entryPrivilege.getEdit()));
            }
        }

        //ES
        Set esPrivileges = customRoleDAO
                .getESPrivileges(customRole.getId());
        // ES privileges are read by ID from customRoleDAO for every role, including those below
        // -1000, and are stored as type-and-ID pairs without the flags.
        if (esPrivileges != null) {
            Iterator it = esPrivileges.iterator();
            while (it.hasNext()) {
                RoleESPrivilege esPrivilege = (RoleESPrivilege)it.next();
                roleCacheInfo.ESPrivilegeSet.add(EntryTypeAndID.getInstance(esPrivilege.getType(), esPrivilege.getEntryid()));
            }
        }
        //Module
        Set modulePrivileges = null;
        if (isTableRole) {
            modulePrivileges = TableDataCustomRoleDAO.getInstance().getModulePrivileges(
                customRole.getRolename());
        } else {
            modulePrivileges = customRoleDAO.getModulePrivileges(customRole.getId());
        }
        if (modulePrivileges != null) {
            Iterator it = modulePrivileges.iterator();
            while (it.hasNext()) {
                // Module, department-and-role, template and data-connection privileges are stored
                // as the DAO's own objects.
                roleCacheInfo.moduleSet.add(it.next());
            }
        }
        //DepAndRole
        Set depandcrolePrivileges = null;
        if (isTableRole) {
            depandcrolePrivileges = TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(
                customRole.getRolename());
        } else {
            depandcrolePrivileges = customRoleDAO.getDepAndCrolePrivileges(customRole.getId());
        }
        if (depandcrolePrivileges != null) {
            Iterator it = depandcrolePrivileges.iterator();
            while (it.hasNext()) {
                roleCacheInfo.depandcrolePrivilegeSet.add(it.next());
            }
        }
        //Template
        Set templatePrivileges = null;
        if (isTableRole) {
            templatePrivileges = TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(
                customRole.getRolename());
        } else {
            templatePrivileges = customRoleDAO.getTemplatePrivileges(customRole.getId());
        }
        if (templatePrivileges != null) {
            Iterator it = templatePrivileges.iterator();
            while (it.hasNext()) {
                roleCacheInfo.templateSet.add(it.next());
            }
        }
        //DataConnection
        Set dataConnectionPrivileges = null;
        if (isTableRole) {
            dataConnectionPrivileges = TableDataCustomRoleDAO.getInstance()
                    .getDataConnectionPrivileges(customRole.getRolename());
        } else {
            dataConnectionPrivileges = customRoleDAO.getDataConnectionPrivileges(customRole.getId());
        }
        if (dataConnectionPrivileges != null) {
            Iterator it = dataConnectionPrivileges.iterator();
            while (it.hasNext()) {
                roleCacheInfo.dataConnectionSet.add(it.next());
            }
        }
        //其余板块的权限
        roleCacheInfo.addPrivileges4Plates(customRole.getId(), false);
        return roleCacheInfo;
    }

    /**
     * 重新初始化缓冲
     * @throws Exception 抛出异常
     */
    public static void reInitCache() throws Exception {
        synchronized (roleMap) {
            // Clearing first makes initCache see an empty map and reload. Both steps run under the
            // map monitor, which initCache re-enters, so no other initCache call can run between
            // the clear and the reload.
            roleMap.clear();
            initCache();
        }
    }

    /**
     * 清空缓存
     */
    public static void clearCache() {
        synchronized (roleMap) {
            // Leaves the map empty, so the next reader that calls initCache reloads every role
            // from the DAO.
            roleMap.clear();
        }
    }

    /**
     * 移除id指定的角色缓存
     * @param roleID id
     */
    public static void removeCache(long roleID) {
        // Uses the same per-ID lock as cacheNew so a removal and an insertion of one role do not
        // interleave; no load is triggered.
        Object sroleIDLock = SROLE_ID_LOCK_CREATOR.getIDLock(roleID);
        try {
            synchronized (sroleIDLock) {
                roleMap.remove(new Long(roleID));
                return;
            }
        } finally {
            SROLE_ID_LOCK_CREATOR.releaseIDLock();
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
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(new Long(roleID));
        // Each reader returns a fresh list, empty when the role is unknown, so callers can modify
        // it without touching the cached sets.
        List vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                EntryTypeAndID etid = null;
                Iterator it = roleCacheInfo.entryPrivilegeSet.iterator();
                while (it.hasNext()) {
                    etid = (EntryTypeAndID)it.next();
                    // Full mode rebuilds each element through EntryTypeAndID.getInstance with all
                    // five fields. Short mode returns type and ID joined as text, so type 1 and ID
                    // 25 give "125".
                    if (isfull) {
                        vts.add(EntryTypeAndID.getInstance(etid.getType(), etid.getId(), etid.getView(), etid.getAuthorized(), etid.getEdit()));
                    } else {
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
        // The long ID is autoboxed to Long, matching the keys written by cache.
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(roleID);
        List vts = new ArrayList();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                RoleDataConnectionPrivilege rdp = null;
                Iterator it = roleCacheInfo.dataConnectionSet.iterator();
                while (it.hasNext()) {
                    rdp = (RoleDataConnectionPrivilege)it.next();
                    // Only each data connection privilege's name is returned.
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
    public static List getAllDepAndCRolePrivileges(long roleID, boolean isfull) throws JSONException {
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
                        // Full mode returns the cached privilege objects themselves. Short mode
                        // gives type followed by department-or-role ID as text, so type 2 and ID 7
                        // give "27".
                        vts.add(rp);
                    } else {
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
                        // Rebuilt from type and ID only, the same two fields the ES entries were
                        // cached with.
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
                    // The cached module privilege objects are handed out as they are, not copied.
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
                // A cached role with no set for this plate yields null, while an uncached role
                // yields an empty list; callers must handle both.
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

    /**
     * 刷新给定的roleID的角色名称.
     * @param roleID id
     * @param name 自定义名称
     */
    public static void refreshCustomRoleName(long roleID, String name) {
        // There is no initCache call here: if the role is not cached, the rename has no effect,
        // and the next full load reads the name from the DAO.
        RoleCacheInfo roleCacheInfo = (RoleCacheInfo)roleMap.get(new Long(roleID));
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                roleCacheInfo.name = name;
            }
        }
    }

    /**
     * 刷新指定角色id的模块权限.
     * @param roleID 角色ID
     * @param privileges 权限
     */
    public static void refreshModulePrivileges(long roleID, Set privileges) {
        // The refresh and contain methods from here on pass the shared map to RoleCacheUtils and,
        // unlike the readers above, do not call initCache first.
        RoleCacheUtils.refreshModulePrivileges(roleMap, roleID, privileges);
    }

    /**
     * 刷新指定角色名的模块权限.
     * @param roleName 角色名
     * @param privileges 模块权限
     */
    public static void refreshModulePrivileges(String roleName, Set privileges) {
        RoleCacheUtils.refreshModulePrivileges(roleMap, roleName, privileges);
    }

    /**
     * 刷新指定的roleID的板块权限的Set.
     * @param roleID 角色Id
     * @param privileges 板块权限.
     * @param plateName  板块名称
     */
    public static void refreshPrivilegesWithPlateName(long roleID, Set privileges, String plateName) {
        RoleCacheUtils.refreshPlatePrivileges(roleMap, roleID, privileges, plateName);
    }

    /**
     * 刷新给定的roleID的权限Set.
     * @param roleID 自定权限ID.
     * @param privileges 权限集合.
     */
    public static void refreshEntryPrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, roleID, privileges);
    }

    /**
     * 刷新给定角色名的权限Set.
     * @param roleName 角色名称.
     * @param privileges 权限集合.
     */
    public static void refreshEntryPrivileges(String roleName, Set privileges) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, roleName, privileges);
    }

    /**
     * 刷新指定的roleID的模版权限Set.
     * @param roleID 角色ID
     * @param privileges 模版集合
     */
    public static void refreshTemplatePrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshTemplatePrivileges(roleMap, roleID, privileges);
    }

    /**
     * 刷新指定角色名的模版权限Set.
     * @param roleName 角色名
     * @param privileges 模版集合
     */
    public static void refreshTemplatePrivileges(String roleName, Set privileges) {
        RoleCacheUtils.refreshTemplatePrivileges(roleMap, roleName, privileges);
    }

    /**
     * 刷新指定的roleID的部门权限
     * @param roleID 角色ID
     * @param privileges 集合
     */
    public static void refreshDepAndCRolePrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, roleID, privileges);
    }

    /**
     * 刷新指定角色名的部门权限.
     * @param roleName 角色名称
     * @param privileges 权限集合
     */
    public static void refreshDepAndCRolePrivileges(String roleName, Set privileges) {
        RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, roleName, privileges);
    }

    /**
     * 刷新指定的roleID的连接池权限.
     * @param roleID 角色ID
     * @param privileges 权限集合
     */
    public static void refreshDataConnectionPrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, roleID, privileges);
    }

    /**
     * 刷新指定角色名的连接池权限.
     * @param roleName 角色名称
     * @param privileges 权限集合
     */
    public static void refreshDataConnectionPrivileges(String roleName, Set privileges) {
        RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, roleName, privileges);
    }

    /**
     * 刷新指定的roleID的ES权限.
     * @param roleID 角色ID
     * @param privileges 权限集合
     */
    public static void refreshESPrivileges(long roleID, Set privileges) {
        RoleCacheUtils.refreshESPrivileges(roleMap, roleID, privileges);
    }

    /**
     * 判断该角色是否对该模块有权限.
     * @param roleID 角色id
     * @param moduleID moduleID
     * @return true表示对该模块有权限.
     */
    public static boolean containModulePrivilege(long roleID, long moduleID) {
        return RoleCacheUtils.containModulePrivilege(roleMap, roleID, moduleID);
    }

    /**
     * 是否包含板块权限
     * @param roleID 角色ID
     * @param id id
     * @param plateName 板块名称
     * @return 返回是否包含该权限.
     */
    public static boolean containPlatePrivilege(long roleID, long id, String plateName) {
        return RoleCacheUtils.containPlatePrivilege(roleMap, roleID, id, plateName);
    }

    /**
     * 是否包含入口权限.
     * @param roleID 角色Id
     * @param type 入口类型
     * @param id 入口ID
     * @return true表示包含该入口权限.
     */
    public static boolean containEntryPrivilege(long roleID, int type, long id) {
        return RoleCacheUtils.containEntryPrivilege(roleMap, roleID, type, id);
    }

    /**
     * 刷新入口权限.
     * @param roleID 角色Id
     * @param type 入口类型
     * @param id 入口ID
     * @param used 是否使用
     */
    public static void refreshEntryPrivileges(long roleID, int type, long id, long used) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, roleID, type, id, used);
    }
}
