/*
 * Applies batches of privilege additions and removals to company roles, each identified by a
 * department and post pair, and to custom roles, replying with the plain text "success" or
 * "error". actionCMD checks that the caller may manage privileges, decodes the "companyRole" and
 * "customRole" parameters into JSON arrays and hands them first to addCompanyRolePrivilege and
 * then to addCustomRolePrivilege. Each role object carries five categories (modules, entries,
 * templates, depandcroles, dataconnections), and each category has an "add" list and a "remove"
 * list that the string2* helpers turn into sets. Custom roles with an id of -1000 or less are
 * written by role name through TableDataCustomRoleDAO under the shared lock, and their cache is
 * refreshed afterwards; all other roles are updated by id through the control singletons.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 配置权限
 */
public class FSSetAuthSaveAction extends ActionNoSessionCMD {

    public static String modules = "modules";
    public static String reports = "reports";
    public static String add = "add";
    public static String remove = "remove";

    /**
     * Serialises the DAO writes of the five addSync* methods; because it is an instance field, it
     * only orders calls made through the same action object.
     */
    private final Object lock = new Object();
    /**
     * string2Set drops any element equal to this value, so it never reaches a depandcroles or
     * dataconnections add or remove set.
     */
    private static String customRoleRootID = "-99";
    /**
     * 执行方法
     *
     * @param req 请求
     * @param res 反馈
     * @throws Exception 抛出IO异常/错误参数
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // The privilege check runs before any parameter is read, so a caller without the right
        // gets NoPrivilegeException and nothing is changed.
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        ModuleControl moduleControl = ModuleControl.getInstance();
        if (!moduleControl.hasPrivilegeModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        String companyRoleObjects = WebUtils.getHTTPRequestParameter(req, "companyRole");
        String customRoleObjects = WebUtils.getHTTPRequestParameter(req, "customRole");
        // The casts sit outside the try below, so a parameter that decodes to something other than
        // a JSON array fails here rather than producing an "error" reply.
        JSONArray companyRoleJA = (JSONArray) BaseUtils.jsonDecode(companyRoleObjects);
        JSONArray customRoleJA = (JSONArray) BaseUtils.jsonDecode(customRoleObjects);
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        // Company roles are processed before custom roles; the first exception stops all further
        // work and the reply becomes "error", and role updates already made before the failure are
        // not undone here.
        try {
            this.addCompanyRolePrivilege(companyRoleJA);
            this.addCustomRolePrivilege(customRoleJA);
        } catch (Exception e) {
            printWriter.print("error");
            printWriter.flush();
            printWriter.close();
            return;
        }
        printWriter.print("success");
        printWriter.flush();
        printWriter.close();
    }

    /**
     * 返回命令.
     *
     * @return 命名.
     */
    public String getCMD() {
        return "auth_save";
    }

    /**
     * Processes each company-role object in turn: it parses the five add/remove category pairs,
     * finds the role that matches the department and post exactly, creates that role in a limited
     * case, and then applies all five updates by role id.
     */
    private void addCompanyRolePrivilege(JSONArray companyRoleJA) throws Exception {
        int size = companyRoleJA.length();
        for (int i = 0; i < size; i++) {
            JSONObject crJO = companyRoleJA.getJSONObject(i);

            long departmentId = crJO.getLong("departmentId");
            // When the object has no "postId" key, the role is taken to cover every post;
            // "departmentId" has no default, so its absence throws and fails the whole request.
            long postId = CompanyRoleControl.getInstance().getPostAllID();
            if (crJO.has("postId") ? true : false) {
                postId = crJO.getLong("postId");
            }

            // Every category object and its "add" and "remove" strings are required, because
            // getJSONObject and getString throw when a key is missing.
            JSONObject modulesJO = crJO.getJSONObject("modules");
            Set<RoleModulePrivilege> modulesAddSet = string2ModuleSet(modulesJO.getString("add"));
            Set<RoleModulePrivilege> modulesRemoveSet = string2ModuleSet(modulesJO.getString("remove"));

            JSONObject entriesJO = crJO.getJSONObject("entries");
            Set<EntryTypeAndID> entriesAddSet = string2EntrySet(entriesJO.getString("add"));
            Set<EntryTypeAndID> entriesRemoveSet = string2EntrySet(entriesJO.getString("remove"));

            JSONObject templatesJO = crJO.getJSONObject("templates");
            Set<RoleTemplatePrivilege> templatesAddSet = string2TemplateSet(templatesJO.getString("add"));
            Set<RoleTemplatePrivilege> templatesRemoveSet = string2TemplateSet(templatesJO.getString("remove"));

            JSONObject depAndCRolesJO = crJO.getJSONObject("depandcroles");
            Set<String> depAndCRolesAddSet = string2Set(depAndCRolesJO.getString("add"));
            Set<String> depAndCRolesRemoveSet = string2Set(depAndCRolesJO.getString("remove"));

            JSONObject dataConnectionsJO = crJO.getJSONObject("dataconnections");
            Set<String> dataConnectionsAddSet = string2Set(dataConnectionsJO.getString("add"));
            Set<String> dataConnectionsRemoveSet = string2Set(dataConnectionsJO.getString("remove"));

            List<CompanyRole> companyRoles = CompanyRoleControl.getInstance().getJRole(departmentId, postId);
            CompanyRole companyRole = null;
            // The list from getJRole is filtered again so that only a role whose department and
            // post both equal the requested ids is used.
            for(CompanyRole role:companyRoles){
            	if(role.getDepartmentId() == departmentId && role.getPostId() == postId){
            		companyRole = role;
            		break;
            	}
            }
            // A missing role is created with an empty name only when the department is the
            // all-departments id or the post is the all-posts id; for example, a department of 5
            // with no postId falls back to the all-posts id, so the role is created.
            if(companyRole == null) {
            	if(departmentId == CompanyRoleControl.getInstance().getDepartmentAllID()
            			|| postId == CompanyRoleControl.getInstance().getPostAllID()) {
            		companyRole = new CompanyRole(postId, departmentId, "");
            		CompanyRoleControl.getInstance().addCompanyRole(companyRole);
            	}
            }
            // A specific department and post pair with no existing role is skipped silently, and
            // the next object is processed.
            if(companyRole == null) {
            	continue;
            }
            CompanyRoleControl.getInstance().updateEntryPrivileges(companyRole.getId(),  entriesAddSet,  entriesRemoveSet);
            CompanyRoleControl.getInstance().updateModulePrivileges(companyRole.getId(), modulesAddSet, modulesRemoveSet);
            CompanyRoleControl.getInstance().updateTemplatePrivileges(companyRole.getId(), templatesAddSet, templatesRemoveSet);
            CompanyRoleControl.getInstance().updateDepAndCRolePrivileges(companyRole.getId(), depAndCRolesAddSet, depAndCRolesRemoveSet);
            CompanyRoleControl.getInstance().updateDataConnectionPrivileges(companyRole.getId(), dataConnectionsAddSet, dataConnectionsRemoveSet);
        }


    }

    /**
     * Parses the same five categories as the company-role path, then chooses between the
     * name-based sync path and the id-based control path according to "roleId".
     */
    private void addCustomRolePrivilege(JSONArray customRoleJA) throws Exception {
        int size = customRoleJA.length();
        for (int i = 0; i < size; i++) {
            JSONObject crJO = customRoleJA.getJSONObject(i);

            JSONObject modulesJO = crJO.getJSONObject("modules");
            Set<RoleModulePrivilege> modulesAddSet = string2ModuleSet(modulesJO.getString("add"));
            Set<RoleModulePrivilege> modulesRemoveSet = string2ModuleSet(modulesJO.getString("remove"));

            JSONObject entriesJO = crJO.getJSONObject("entries");
            Set<EntryTypeAndID> entriesAddSet = string2EntrySet(entriesJO.getString("add"));
            Set<EntryTypeAndID> entriesRemoveSet = string2EntrySet(entriesJO.getString("remove"));

            JSONObject templatesJO = crJO.getJSONObject("templates");
            Set<RoleTemplatePrivilege> templatesAddSet = string2TemplateSet(templatesJO.getString("add"));
            Set<RoleTemplatePrivilege> templatesRemoveSet = string2TemplateSet(templatesJO.getString("remove"));

            JSONObject depAndCRolesJO = crJO.getJSONObject("depandcroles");
            Set<String> depAndCRolesAddSet = string2Set(depAndCRolesJO.getString("add"));
            Set<String> depAndCRolesRemoveSet = string2Set(depAndCRolesJO.getString("remove"));

            JSONObject dataConnectionsJO = crJO.getJSONObject("dataconnections");
            Set<String> dataConnectionsAddSet = string2Set(dataConnectionsJO.getString("add"));
            Set<String> dataConnectionsRemoveSet = string2Set(dataConnectionsJO.getString("remove"));

            long roleID = crJO.getLong("roleId");
            // Ids of -1000 or less take the sync path; for example, -1000 is synced by name, while
            // -999 and any positive id are updated through CustomRoleControl.
            if(roleID <= -1000L){
                CustomRole cr = CustomRoleControl.getInstance().getCustomRole(roleID);
                // 需要更新所有实体/模块/报表权限
                this.addSyncCustomeRoleEntryPrivilege(cr, entriesAddSet, entriesRemoveSet);
                this.addSyncCustomRoleModulePrivilege(cr, modulesAddSet, modulesRemoveSet);
                this.addSyncCustomRoleTemplatePrivilege(cr, templatesAddSet, templatesRemoveSet);
                this.addSyncCustomRoleDepAndCRolePrivilge(cr, depAndCRolesAddSet, depAndCRolesRemoveSet);
                this.addSyncCustomRoleDataConnectionPrivilege(cr, dataConnectionsAddSet, dataConnectionsRemoveSet);
            } else {
                CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(roleID);
                CustomRoleControl.getInstance().updateEntryPrivileges(customRole.getId(), entriesAddSet, entriesRemoveSet);
                CustomRoleControl.getInstance().updateModulePrivileges(customRole.getId(), modulesAddSet, modulesRemoveSet);
                CustomRoleControl.getInstance().updateTemplatePrivileges(customRole.getId(), templatesAddSet, templatesRemoveSet);
                CustomRoleControl.getInstance().updateDepAndCRolePrivileges(customRole.getId(), depAndCRolesAddSet, depAndCRolesRemoveSet);
                CustomRoleControl.getInstance().updateDataConnectionPrivileges(customRole.getId(), dataConnectionsAddSet, dataConnectionsRemoveSet);
            }
        }
    }

    /**
     * A role with an empty name is left unchanged. Null sets become empty lists, and the DAO
     * update runs under the lock. The template privileges are then read back by name into the
     * cache for the role id, and any failure during that refresh rebuilds the whole cache instead.
     * The refresh runs after the lock is released.
     */
    private void addSyncCustomRoleTemplatePrivilege(CustomRole role, Set<RoleTemplatePrivilege> addSet,
                                                  Set<RoleTemplatePrivilege> removeSet) throws Exception {
        String name = role.getRolename();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        synchronized (lock) {
            List<RoleTemplatePrivilege> add = new ArrayList<RoleTemplatePrivilege>();
            if (addSet != null) {
                add.addAll(addSet);
            }
            List<RoleTemplatePrivilege> remove = new ArrayList<RoleTemplatePrivilege>();
            if (removeSet != null) {
                remove.addAll(removeSet);
            }
            TableDataCustomRoleDAO.getInstance().updateTemplatePrivileges(name, add, remove);
        }
        try {
            CustomRoleCache.refreshTemplatePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(name));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Follows the same pattern as the template sync, applied to department and company-role
     * privileges.
     */
    private void addSyncCustomRoleDepAndCRolePrivilge(CustomRole role, Set<String> addSet,
                                                    Set<String> removeSet) throws Exception {
        String name = role.getRolename();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        synchronized (lock) {
            List<String> add = new ArrayList<String>();
            if (addSet != null) {
                add.addAll(addSet);
            }
            List<String> remove = new ArrayList<String>();
            if (removeSet != null) {
                remove.addAll(removeSet);
            }
            TableDataCustomRoleDAO.getInstance().updateDepAndCrolePrivilege(name, add, remove);
        }
        try {
            CustomRoleCache.refreshDepAndCRolePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(name));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Follows the same pattern as the template sync, applied to data-connection privileges.
     */
    private void addSyncCustomRoleDataConnectionPrivilege(CustomRole role, Set<String> addSet,
                                                        Set<String> removeSet) throws Exception {
        String name = role.getRolename();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        synchronized (lock) {
            List<String> add = new ArrayList<String>();
            if (addSet != null) {
                add.addAll(addSet);
            }
            List<String> remove = new ArrayList<String>();
            if (removeSet != null) {
                remove.addAll(removeSet);
            }
            TableDataCustomRoleDAO.getInstance().updateDataConnectionPrivileges(name, add, remove);
        }
        try {
            CustomRoleCache.refreshDataConnectionPrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(name));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Follows the same pattern as the template sync, applied to module privileges.
     */
    private void addSyncCustomRoleModulePrivilege(CustomRole role, Set<RoleModulePrivilege> addSet,
                                                Set<RoleModulePrivilege> removeSet) throws Exception {
        String name = role.getRolename();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        synchronized (lock) {
            List<RoleModulePrivilege> add = new ArrayList<RoleModulePrivilege>();
            if (addSet != null) {
                add.addAll(addSet);
            }
            List<RoleModulePrivilege> remove = new ArrayList<RoleModulePrivilege>();
            if (removeSet != null) {
                remove.addAll(removeSet);
            }
            TableDataCustomRoleDAO.getInstance().updateModulePrivileges(name, add, remove);
        }
        try {
            CustomRoleCache.refreshModulePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getModulePrivileges(name));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Follows the same pattern as the template sync, applied to entry privileges.
     */
    private void addSyncCustomeRoleEntryPrivilege(CustomRole role, Set<EntryTypeAndID> addApps,
                                                Set<EntryTypeAndID> removeApps) throws Exception {
        String name = role.getRolename();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        synchronized (lock) {
            List<EntryTypeAndID> applist = new ArrayList<EntryTypeAndID>();
            if (addApps != null) {
                applist.addAll(addApps);
            }
            List<EntryTypeAndID> unApp = new ArrayList<EntryTypeAndID>();
            if (removeApps != null) {
                unApp.addAll(removeApps);
            }
            TableDataCustomRoleDAO.getInstance().updateEntryPrivileges(name, applist, unApp);
        }
        try {
            CustomRoleCache.refreshEntryPrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getEntryPrivileges(name));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Turns a bracketed list string into its elements. All double quotes are removed first, the
     * outer characters are dropped and the rest is split on commas; for example, ["a","b"] becomes
     * [a,b], then a,b, then {a, b}. Spaces inside the list are kept, so [a, b] yields "a" and "
     * b".
     */
    private static String[] dealWithStringArray(String str) {
        if (str == null) {
            return new String[0];
        }
        str = str.replaceAll("\"", "");
        // After the quotes are removed, a string whose trimmed length is at most 2, such as [] or
        // [""], counts as an empty list.
        if (str.trim().length() <= 2) {    //处理列表为空的情况
            return new String[0];
        }
        //去除"[" 和 "]"
        str = str.substring(1, str.length() - 1);
        return str.split(",");
    }

    /**
     * The main format is a JSON array of objects with "type", "id" and optional "view", "design"
     * and "edit" values. When "view" is absent it defaults to 1, unlike the other fields, which
     * default to 0.
     */
    private static Set<EntryTypeAndID> string2EntrySet(String str) throws JSONException {
        Set<EntryTypeAndID> s = new HashSet<EntryTypeAndID>();
        try {
            JSONArray ja = (JSONArray) BaseUtils.jsonDecode(str);
            int size = ja.length();
            for (int i = 0; i < size; i++) {
                JSONObject appJO = ja.getJSONObject(i);
                int type = appJO.getInt("type");
                long id = appJO.getLong("id");

                long view = 1;
                if (appJO.has("view")) {
                    view = appJO.getLong("view");
                }

                long design = 0;
                if (appJO.has("design")) {
                    design = appJO.getLong("design");
                }

                long edit = 0;
                if (appJO.has("edit")) {
                    edit = appJO.getLong("edit");
                }

                s.add(EntryTypeAndID.getInstance(type, id,
                        view,
                        design,
                        edit));
            }
            return s;
        } catch (Exception e) {


            //老版本的逻辑, 如果传过来的字符串长度为2的话 说明是一个空的数组, 直接返回
            if (str.length() == 2) {
                return new HashSet<EntryTypeAndID>();
            }
            String[] entryString = dealWithStringArray(str);
            for (int i = 0, size = entryString.length; i < size; i++) {
                String string = entryString[i];
                Pattern pattern = Pattern.compile("^\".+\"$");
                Matcher matcher = pattern.matcher(string);
                if (matcher.find()) {
                    entryString[i] = string.substring(1, string.length() - 1);
                }
            }
            // Each code is split by dealWithEntryInfo into a one-digit type and a numeric id.
            return dealWithEntryInfo(entryString);
        }
    }

    /**
     * Parses a JSON array of objects with a required "id" and an optional "view" and "design",
     * each defaulting to 0; unlike entries, there is no fallback format, so malformed input throws
     * to the caller.
     */
    private static Set<RoleModulePrivilege> string2ModuleSet(String str) throws JSONException {
        Set<RoleModulePrivilege> s = new HashSet<RoleModulePrivilege>();
        JSONArray ja = (JSONArray) BaseUtils.jsonDecode(str);
        int size = ja.length();
        for (int i = 0; i < size; i++) {
            JSONObject appJO = ja.getJSONObject(i);
            long id = appJO.getLong("id");
            long view = appJO.has("view") ? appJO.getLong("view") : 0;
            long design = appJO.has("design") ? appJO.getLong("design") : 0;
            s.add(new RoleModulePrivilege(id, view, design));
        }
        return s;
    }

    /**
     * Each template is keyed by a required "path"; "page", "write" and "design" are optional and
     * default to 0.
     */
    private static Set<RoleTemplatePrivilege> string2TemplateSet(String str) throws JSONException {
        Set<RoleTemplatePrivilege> s = new HashSet<RoleTemplatePrivilege>();
        JSONArray ja = (JSONArray) BaseUtils.jsonDecode(str);
        int size = ja.length();
        for (int i = 0; i < size; i++) {
            JSONObject appJO = ja.getJSONObject(i);
            String path = appJO.getString("path");
            long page = appJO.has("page") ? appJO.getLong("page") : 0;
            long write = appJO.has("write") ? appJO.getLong("write") : 0;
            long design = appJO.has("design") ? appJO.getLong("design") : 0;
            s.add(new RoleTemplatePrivilege(path, page, write, design));
        }
        return s;
    }

    /**
     * For example, ["-99","7"] yields {"7"}, because the root id is filtered out, and a
     * two-character string such as [] yields an empty set without being split.
     */
    private static Set<String> string2Set(String str) {
        if (str == null || str.length() == 2) { // 因为空字符串传过来是"[]"
            return new HashSet<String>();
        }
        String[] strArray = dealWithStringArray(str);
        Set<String> s = new HashSet<String>();
        for (String string : strArray) {
            if (!ComparatorUtils.equals(string, customRoleRootID)) {
                s.add(string);
            }
        }
        return s;
    }

    /**
     * 处理实体信息.
     *
     * @param array 数组
     */
    private static Set<EntryTypeAndID> dealWithEntryInfo(String[] array) {
        // Each element's first character is parsed as the type and the rest as the id, so "1204"
        // becomes type 1 with id 204; a non-digit character throws NumberFormatException.
        if (array == null) {
            return null;
        }
        Set<EntryTypeAndID> entrySet = new HashSet<EntryTypeAndID>();
        for (int i = 0; i < array.length; i++) {
            //去掉type
            entrySet.add(EntryTypeAndID.getInstance(Integer.parseInt(array[i].substring(0, 1)),
                    Long.parseLong(array[i].substring(1))));
        }
        return entrySet;
    }

}
