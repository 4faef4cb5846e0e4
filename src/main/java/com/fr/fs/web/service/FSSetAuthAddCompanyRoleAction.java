/*
 * Handles the "auth_addjrole" command, which creates a company role or updates an existing one,
 * together with its module, report, department/company-role and process privileges. actionCMD
 * first checks that the caller holds the custom-module privilege. It then parses the role JSON and
 * all eight "<kind>_add"/"<kind>_remove" parameters into sets before it writes anything. A
 * negative role id selects creation and any other id selects updates through CompanyRoleControl.
 * The static parsing helpers and parameter-name constants are also used by the other role actions
 * in this package.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.data.dao.DAOException;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 增加企业角色
 */
public class FSSetAuthAddCompanyRoleAction extends ActionNoSessionCMD {
    /**
     * Parameter-name prefixes. createParameter joins each one with add or remove to form request
     * keys such as "modules_add" or "depandcroles_remove".
     */
    public static String modules    = "modules";
    public static String reports      = "reports";
    public static String depandcroles = "depandcroles";

    /**
     * Suffixes that pick the list of privileges to grant (add) or revoke (remove) for each prefix.
     */
    public static String add = "add";
    public static String remove = "remove";

    public String getCMD() {
        return "auth_addjrole";
    }

    /**
     * Writes the role id on success or the text "false" when a DAOException is raised. Any other
     * exception, including parse errors in the request parameters, propagates out of this method.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long uid = ServiceUtils.getCurrentUserID(req);
        // Only the custom-module privilege is checked here. The post, ES and custom-role actions
        // check hasPrivilegeModulePrivilege instead.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "role"));

        CompanyRole role = new CompanyRole();
        role.parseJSON(jo);

        // All sets are parsed before the try block, so a malformed parameter throws before any
        // role data is written.
        Set moduleAddSet = string2ModuleSet(WebUtils.getHTTPRequestParameter(req, createParameter(modules, add)));
        Set moduleRemoveSet = string2ModuleSet(WebUtils.getHTTPRequestParameter(req, createParameter(modules, remove)));
        Set reportAddSet = string2EntrySet(WebUtils.getHTTPRequestParameter(req, createParameter(reports, add)));
        Set reportRemoveSet = string2EntrySet(WebUtils.getHTTPRequestParameter(req, createParameter(reports, remove)));
        // Process ids use the plain "[1,2,3]" long-list format, not the JSON object format used by
        // modules and reports.
        Set processAddSet = string2LongSet(WebUtils.getHTTPRequestParameter(req, createParameter(FSConstants.PLATE.PROCESS, add)));
        Set processRemoveSet = string2LongSet(WebUtils.getHTTPRequestParameter(req, createParameter(FSConstants.PLATE.PROCESS, remove)));
        Set departmentAddSet = string2LongSet(WebUtils.getHTTPRequestParameter(req, createParameter(depandcroles, add)));
        Set departmentRemoveSet = string2LongSet(WebUtils.getHTTPRequestParameter(req, createParameter(depandcroles, remove)));

        try {
            // A negative id marks a role that has not been saved yet. Only the add sets are
            // applied on creation.
            if (role.getId() < 0L) {
                CompanyRoleControl.getInstance().addCompanyRole(role, moduleAddSet, reportAddSet, departmentAddSet);
                // Process privileges are written only when the process plate is installed.
                // Otherwise the parsed process sets are ignored.
                if(PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)){
                    CompanyRoleControl.getInstance().addCompanyRole4WithPlateName(role, processAddSet, FSConstants.PLATE.PROCESS);
                }
            } else {
                // The updates run one after another with no rollback, so a DAOException partway
                // leaves the earlier updates in place.
                CompanyRoleControl.getInstance().updateDepartmentAndPost(role.getId(), role.getDepartmentId(), role.getPostId());
                CompanyRoleControl.getInstance().updateEntryPrivileges(role.getId(), reportAddSet, reportRemoveSet);
                CompanyRoleControl.getInstance().updateModulePrivileges(role.getId(), moduleAddSet, moduleRemoveSet);
                CompanyRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), departmentAddSet, departmentRemoveSet);
                if(PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)){
                    CompanyRoleControl.getInstance().updatePrivilegesWithPlateName(role.getId(), processAddSet, processRemoveSet, FSConstants.PLATE.PROCESS);
                }
            }
        } catch (DAOException de) {
            // The client tells failure apart from success by the text "false" instead of a numeric
            // id.
            pw.print("false");
            pw.flush();
            pw.close();
            return;
        }

        // Prints the role id as it stands after the control calls.
        pw.print(role.getId());
        pw.flush();
        pw.close();
    }

    /**
     * For example, ("modules", "add") gives "modules_add".
     */
    public static String createParameter(String prefix, String postfix) {
        return new StringBuffer().append(prefix).append("_").append(postfix).toString();
    }

    public static Set string2LongSet(String value) {
        // A value of exactly two characters, such as "[]", is treated as an empty list.
        if (value == null || value.length() == 2) {
            return new HashSet();
        }

        // For example, "[12,34]" gives the tokens "12" and "34" and the set {12L, 34L}. A token
        // with a space, as in "[12, 34]", makes Long.valueOf throw NumberFormatException.
        String[] strs = dealWithStringArray(value);
        Set set = new HashSet();
        for (String str : strs) {
            set.add(Long.valueOf(str));
        }

        return set;
    }
    /**
     * 主要处理 [123,234]
     */
    public static String[] dealWithStringArray(String value){
        if(value == null){
            return new String[0];
        }

        // All double quotes are removed first, so "[\"5\",\"6\"]" becomes "[5,6]".
        value = value.replaceAll("\"", "");
        // The trimmed length is only checked here. The substring below works on the untrimmed
        // value, so the outer characters are expected to be the brackets.
        if(value.trim().length() <= 2){
            return new String[0];
        }
        // Drops the first and last characters, which are the brackets, then splits on commas. No
        // whitespace is trimmed from the tokens.
        value = value.substring(1, value.length() - 1);
        return value.split(",");

    }

    /**
     * Accepts two formats. The first is a JSON array of objects with "type" and "id". The second
     * is a bracketed list in which each token is one type digit followed by the id.
     */
    public static Set string2EntrySet(String entrys) throws JSONException{
        Set set = new HashSet();
		try {
			// A decode failure, a non-array result or a missing "type" or "id" all throw here, and
			// the catch below sends the value on to the second format.
			JSONArray ja = (JSONArray) BaseUtils.jsonDecode(entrys);

			int count = ja.length();
			for (int i = 0; i < count; i++) {
			   JSONObject entry = ja.getJSONObject(i);
			   int type = entry.getInt("type");
			   long entryId = entry.getLong("id");
			   // If a key is absent, view defaults to 1, design to 0 and edit to 0. So
			   // {"type":1,"id":9} grants view only.
			   long view = 1;
			   if(entry.has("view")){
				   view = entry.getLong("view");
			   }
			   long design = 0;
			   if(entry.has("design")){
				   design = entry.getLong("design");
			   }
			   long edit = 0;
			   if(entry.has("edit")){
				   edit = entry.getLong("edit");
			   }
			   EntryTypeAndID ei = EntryTypeAndID.getInstance(type, entryId, view, design, edit);
			   set.add(ei);
			}
			return set;
		} catch (Exception e) {
			//走老版本的逻辑
		}
        // Reached only when the JSON path failed. A two-character value such as "[]" yields an
        // empty set.
        if(entrys.length()==2){
            return new HashSet();
        }
        String[] types = dealWithStringArray(entrys);
        int len = types.length;
        for(int i = 0; i < len; i++){
            String type = types[i];
            if (Pattern.compile("^\".+\"$").matcher(type).find()) {
                types[i] = type.substring(1, type.length() - 1);
            }
        }
        // Each token is split into a type and an id by dealWithEntryInfo.
        return dealWithEntryInfo(types);
    }

    /**
     * Every object must carry "id", "view" and "design". There is no default here, unlike
     * string2EntrySet.
     */
    public static Set string2ModuleSet(String modules) throws JSONException {

        Set set = new HashSet();
        JSONArray ja = (JSONArray)BaseUtils.jsonDecode(modules);

        int count = ja.length();
        for (int i = 0; i < count; i++) {
            JSONObject entry = ja.getJSONObject(i);
            long moduleId = entry.getLong("id");
            long view = entry.getLong("view");
            long design = entry.getLong("design");

            RoleModulePrivilege rmp = new RoleModulePrivilege(moduleId, view, design);
            set.add(rmp);
        }
        return set;
    }

    /**
     * The first character is parsed as the type and the rest as the id, so "1123" becomes type 1,
     * id 123. An empty token makes substring throw.
     */
    private static Set dealWithEntryInfo(String[] types) {
        if (types == null) {
            return null;
        }
        Set set = new HashSet();

        for (int i = 0; i < types.length; i++) {
            set.add(EntryTypeAndID.getInstance(Integer.parseInt(types[i].substring(0, 1)), Long.parseLong(types[i].substring(1))));
        }

        return set;
    }
}
