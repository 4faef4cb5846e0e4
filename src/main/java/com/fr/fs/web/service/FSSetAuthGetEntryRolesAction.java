/*
 * Lists the company roles and custom roles that hold a privilege on one entry, as a JSON array of
 * view, design and edit flags. The caller's department and custom-role info is loaded once. Each
 * role is tested against it with hasDepOrCRolePrivilege before its entry privileges are scanned.
 * Company roles are added first, then custom roles, and a role contributes one object per matching
 * privilege.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DAOBean;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取对某实体有权限的角色的Action类
 */
public class FSSetAuthGetEntryRolesAction extends ActionNoSessionCMD {
    /**
     * 执行auth_getEntryRoles命令
     * @param request 请求
     * @param response 响应
     *
     * @throws Exception   异常
     */

    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        long curuserid = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(curuserid)) {
            throw new NoPrivilegeException();
        }
        String entryId = WebUtils.getHTTPRequestParameter(request, "entryId");
        // When StringUtils.isEmpty reports the entry id empty, the method returns without writing
        // any body, so the client gets an empty response rather than an empty array.
        if (StringUtils.isEmpty(entryId)) {
            return;
        }
        JSONArray ja = new JSONArray();
        // Loaded once and shared by both add methods to decide which roles the caller may see.
        JSONArray curprijlist = UserControl.getInstance().getAllDepAndCRoleInfo(curuserid);
        addCompanyRole(ja, entryId, curprijlist);
        addCustomRole(ja, entryId, curprijlist);
        PrintWriter writer = WebUtils.createPrintWriter(response) ;
        writer.print(ja);
        writer.flush();
        writer.close();
    }

    /**
     * 获取命令
     * @return 命令
     */
    public String getCMD() {
        return "auth_getEntryRoles";
    }

    //给用户添加有实体权限的角色
    private void addCompanyRole(JSONArray ja, String entryId, JSONArray curprijlist)
            throws Exception {
        List companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
        Iterator cit = companyRoles.iterator();
        while (cit.hasNext()) {
            CompanyRole cr = (CompanyRole) cit.next();
            if(!this.hasDepOrCRolePrivilege(cr, curprijlist)) {
                continue;
            }
            List eplist = CompanyRoleControl.getInstance().getAllEntryPrivileges(cr.getId());
            Iterator epit = eplist.iterator();
            while(epit.hasNext()) {
                EntryTypeAndID ep = (EntryTypeAndID) epit.next();
                // entryId is matched against the type written directly before the ID, so type 1
                // and ID 25 give "125".
                if (!ComparatorUtils.equals(entryId, ep.getType() + "" + ep.getId())) {
                    continue;
                }
                JSONObject epJO = new JSONObject();
                epJO.put("view", ep.getView());
                epJO.put("design", ep.getAuthorized());
                epJO.put("edit", ep.getEdit());
                // Company-role objects carry departmentId and postId. Their id is the string
                // "10086" followed by the post ID, so post 3 gives "100863".
                epJO.put("departmentId", cr.getDepartmentId());
                epJO.put("postId", cr.getPostId());
                epJO.put("id", "10086" + cr.getPostId());
                ja.put(epJO);
            }
        }
    }

    //给用户添加有实体权限的自定义角色
    private void addCustomRole(JSONArray ja, String entryId, JSONArray curprijlist)
            throws Exception {
        List customRoles = CustomRoleControl.getInstance().getAllCustomRole();
        Iterator cit = customRoles.iterator();
        while (cit.hasNext()) {
            CustomRole cr = (CustomRole) cit.next();
            if(!this.hasDepOrCRolePrivilege(cr, curprijlist)) {
                continue;
            }
            List eplist = CustomRoleControl.getInstance().getAllEntryPrivileges(cr.getId());
            Iterator epit = eplist.iterator();
            while(epit.hasNext()) {
                EntryTypeAndID ep = (EntryTypeAndID) epit.next();
                if (!ComparatorUtils.equals(entryId, ep.getType() + "" + ep.getId())) {
                    continue;
                }
                JSONObject epJO = new JSONObject();
                epJO.put("view", ep.getView());
                epJO.put("design", ep.getAuthorized());
                epJO.put("edit", ep.getEdit());
                // Custom-role objects carry the plain role ID and no department or post fields.
                epJO.put("id", cr.getId());
                ja.put(epJO);
            }
        }
    }

    //判断部门或角色是否有权限
    private boolean hasDepOrCRolePrivilege(DAOBean dci, JSONArray curprijlist)
            throws Exception {
        //含departmentid的项按部门ID匹配公司角色，其余项按名称匹配自定义角色
        for (int i = 0, len = curprijlist.length(); i < len; ++i) {
            JSONObject dcrtmpjo = curprijlist.getJSONObject(i);
            // Caller entries with no id are ignored entirely.
            if (!dcrtmpjo.has("id")) {
                continue;
            }
            if (dcrtmpjo.has("departmentid")) {
                long departmentId = dcrtmpjo.getLong("departmentid");
                // A company role matches any caller entry with the same department ID, whatever
                // its post.
                if (dci instanceof CompanyRole && departmentId == ((CompanyRole) dci).getDepartmentId()) {
                    return true;
                }
            } else {
                // Entries without departmentid are treated as custom roles and matched by name
                // through ComparatorUtils.equals. A missing text falls back to an empty string.
                String roleName = dcrtmpjo.has("text") ? dcrtmpjo.getString("text") : "";
                if (dci instanceof CustomRole && ComparatorUtils.equals(roleName, ((CustomRole) dci).getRolename())) {
                    return true;
                }
            }
        }
        // No matching entry, or an empty caller list, denies the role.
        return false;
    }
}
