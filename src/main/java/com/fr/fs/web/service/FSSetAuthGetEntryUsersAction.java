/*
 * Serves the "auth_getEntryUsers" command. For one entry, it collects every user who can view that
 * entry through a company role or a custom role, and prints them as a JSON array. Both role scans
 * write into one shared JSONArray through addUser, which merges a user reached by several roles
 * into a single object. Once a user is in the array, that user's view, design and edit flags only
 * ever change from 0 to 1. Company roles are scanned before custom roles, so company-role users
 * come first in the output.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetEntryUsersAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //权限配置 选择人员
        long cuID = ServiceUtils.getCurrentUserID(req);
        // The privilege check runs before any request parameter is read, so an unprivileged caller
        // gets NoPrivilegeException and no output.
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(cuID)) {
            throw new NoPrivilegeException();
        }
        String entryId = WebUtils.getHTTPRequestParameter(req, "entryId");
        JSONArray jsonArray = new JSONArray();
        // A blank or missing entryId produces an empty array "[]" rather than an error.
        if (!StringUtils.isBlank(entryId)) {
            // Order matters only for output order: company-role users are appended first, and
            // custom-role users are appended or merged into them afterwards.
            addUserFromCompanyRole(jsonArray, entryId);
            addUserFromCustomRole(jsonArray, entryId);
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(jsonArray);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "auth_getEntryUsers";
    }


    /**
     * The first character of entryId is the entry type and the rest is the id, so "3105" gives
     * type 3 and id 105. A non-digit first character or an empty remainder makes the parse throw
     * NumberFormatException. For each company role, its privileges are passed with the requested
     * entry to getEntryPrivilege, and any role whose result has a nonzero view contributes all of
     * its users.
     */
    private void addUserFromCompanyRole(JSONArray userInfoList, String entryId) throws Exception {
        int entryType = Integer.parseInt(entryId.substring(0, 1));
        long id = Long.parseLong(entryId.substring(1));
        EntryTypeAndID entryTypeAndID = EntryTypeAndID.getInstance(entryType, id);
        List roleList = CompanyRoleControl.getInstance().getAllCompanyRole();
        for (int j = 0, size2 = roleList.size(); j < size2; j++) {
            CompanyRole role = (CompanyRole) roleList.get(j);
            List<EntryTypeAndID> entryPrivileges = CompanyRoleControl.getInstance().getAllEntryPrivileges(role.getId());
            // Copying the list into a HashSet collapses duplicate privilege rows before they are
            // handed to getEntryPrivilege.
            Set<EntryTypeAndID> set = new HashSet<EntryTypeAndID>();
            set.addAll(entryPrivileges);
            EntryTypeAndID entryPrivilege = FSPrivilegeTools.getInstance().getEntryPrivilege(set, entryTypeAndID);
            if (entryPrivilege.getView() != 0) {
                addCompanyUser(role, entryPrivilege, userInfoList);
                // After each matching role a new key is obtained, so the next role is looked up
                // with a fresh instance instead of the one just passed in.
                entryTypeAndID = EntryTypeAndID.getInstance(entryType, id);
            }
        }
    }

    /**
     * Uses the same entryId parsing and nonzero-view test as addUserFromCompanyRole, but over
     * custom roles, merging into the same array.
     */
    private void addUserFromCustomRole(JSONArray userInfoList, String entryId) throws Exception {
        int entryType = Integer.parseInt(entryId.substring(0, 1));
        long id = Long.parseLong(entryId.substring(1));
        EntryTypeAndID entryTypeAndID = EntryTypeAndID.getInstance(entryType, id);
        List roleList = CustomRoleControl.getInstance().getAllCustomRole();
        for (int j = 0, size2 = roleList.size(); j < size2; j++) {
            CustomRole role = (CustomRole) roleList.get(j);
            List<EntryTypeAndID> entryPrivileges = CustomRoleControl.getInstance().getAllEntryPrivileges(role.getId());
            Set<EntryTypeAndID> set = new HashSet<EntryTypeAndID>();
            set.addAll(entryPrivileges);
            EntryTypeAndID entryPrivilege = FSPrivilegeTools.getInstance().getEntryPrivilege(set, entryTypeAndID);
            if (entryPrivilege.getView() != 0) {
                addCustomUser(role, entryPrivilege, userInfoList);
                entryTypeAndID = EntryTypeAndID.getInstance(entryType, id);
            }
        }
    }

    /**
     * Each user id of the role is resolved through UserControl and merged by addUser; a role with
     * no users adds nothing.
     */
    private void addCompanyUser(CompanyRole role, EntryTypeAndID eat, JSONArray userInfoList) throws Exception {
        Set users = CompanyRoleControl.getInstance().getUsersID(role.getId());
        long userId;
        for (Iterator it = users.iterator(); it.hasNext(); ) {
            Long tmpId = (Long) it.next();
            userId = tmpId.longValue();
            addUser(UserControl.getInstance().getUser(userId), userInfoList, eat);

        }
    }

    /**
     * Searches the array built so far by "id", so the total cost grows with the square of the user
     * count. On a match it only raises 0 flags to 1 and returns. Example: a user first added with
     * view 1, design 0, edit 0 gets design 1 from a later role with authorized 1, while a later
     * role with view 0 never lowers view.
     */
    private void addUser(User editUser, JSONArray userInfoList, EntryTypeAndID eat) throws Exception {
        for (int i = 0, size = userInfoList.length(); i < size; i++) {
            JSONObject userInfo = userInfoList.getJSONObject(i);
            long id = userInfo.getLong("id");
            if (id == editUser.getId()) {
                long view = userInfo.getLong("view");
                // The role's raw values go through the same mapping as for a new entry, so both
                // paths compare mapped values.
                long eatView = getView(eat.getView());
                if (view == 0 && eatView == 1) {
                    userInfo.put("view", 1);
                }

                long design = userInfo.getLong("design");
                long eatAuthorized = getDesignAndEdit(eat.getAuthorized());
                if (design == 0 && eatAuthorized == 1) {
                    userInfo.put("design", 1);
                }

                long edit = userInfo.getLong("edit");
                long eatEdit = getDesignAndEdit(eat.getEdit());
                if (edit == 0 && eatEdit == 1) {
                    userInfo.put("edit", 1);
                }
                return;
            }
        }
        // The user is not yet in the array, so a new object is appended with the mapped flags and
        // the user id.
        JSONObject editUserInfo = editUser.createUnEditInfoJSONConfig();
        editUserInfo.put("view", getView(eat.getView()));
        editUserInfo.put("design", getDesignAndEdit(eat.getAuthorized()));
        editUserInfo.put("edit", getDesignAndEdit(eat.getEdit()));
        editUserInfo.put("id", editUser.getId());
        userInfoList.put(editUserInfo);
    }

    private void addCustomUser(CustomRole role, EntryTypeAndID eat, JSONArray userInfoList) throws Exception {
        Set users = CustomRoleControl.getInstance().getUsersID(role.getId());
        long userId;
        for (Iterator it = users.iterator(); it.hasNext(); ) {
            Long tmpId = (Long) it.next();
            userId = tmpId.longValue();
            addUser(UserControl.getInstance().getUser(userId), userInfoList, eat);
        }
    }

    /**
     * Maps 2 to 1 and passes every other value unchanged, so 2 gives 1 and 0 stays 0.
     */
    private long getView(long view) {
        // 权限值 2 视为可查看
        if (view == 2) {
            view = 1;
        }
        return view;
    }

    /**
     * Unlike getView, maps 2 to 0, so authorized 2 is stored as design 0; every other value passes
     * unchanged.
     */
    private long getDesignAndEdit(long design) {
        // 权限值 2 视为不可设计/编辑
        if (design == 2) {
            design = 0;
        }
        return design;
    }
}
