/*
 * Lists company roles, each a department plus post pair, as a JSON array for privilege assignment,
 * and only callers with privilege-module rights may use it. When grade authority is on, the roles
 * come from the caller's own department and role info; otherwise every company role is listed. The
 * shared helper getAllCompanyRole turns roles into JSON rows and appends each role department's
 * ancestors as extra rows. The export action also calls this helper.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllCompanyRoleAction extends ActionNoSessionCMD {

    /**
     * 构造函数
     */
    public FSSetAuthGetAllCompanyRoleAction() {

    }

    /**
     * 动作
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        // 有模块权限的用户才有权
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        //权限分级的情况,只能显示与该用户属性相关联的角色
        List roleList = new ArrayList();
        // With grade authority on, entries carrying a departmentid key are treated as company
        // roles and looked up by their id. Entries without that key are skipped here.
        if (FSConfig.getInstance().isGradeAuthority()) {
            JSONArray depRoleList = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
            for (int i = 0, j = depRoleList.length(); i < j; i++) {
                JSONObject jo = depRoleList.getJSONObject(i);
                if (jo.has("departmentid")) {
                    long roleid = jo.getLong("id");
                    roleList.add(CompanyRoleControl.getInstance().getJRole(roleid));
                }
            }
        } else {
            // Without grade authority the full company-role list replaces the empty list.
            roleList = CompanyRoleControl.getInstance().getAllCompanyRole();
        }
        JSONArray data = new JSONArray();
        getAllCompanyRole(roleList, data);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The array is printed as its JSON text.
        writer.print(data);
        writer.flush();
        writer.close();
    }

    /**
     * 返回CMD命令
     *
     * @return 返回CMD命令
     */
    public String getCMD() {
        return "auth_getcompanyrole";
    }

    //将相关信息添加到List里面
    public void getAllCompanyRole(List<CompanyRole> list, JSONArray data) throws Exception {
        Department department = null;
        Post post = null;
        CompanyRole role = null;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            role = (CompanyRole) it.next();
            // The department comes from DepartmentCache and the post from PostControl. A role
            // whose department or post cannot be found adds nothing.
            department = DepartmentCache.getDepartment(role.getDepartmentId());
            post = PostControl.getInstance().getPost(role.getPostId());
            if (department == null || post == null) {
                continue;
            }
            // Roles tied to the "all posts" ID or the "all departments" ID are left out. Only
            // roles with a specific post in a specific department become rows.
            if (post.getId() != CompanyRoleControl.getInstance().getPostAllID()
                    && department.getId() != CompanyRoleControl.getInstance().getDepartmentAllID()) {
                JSONObject jo = new JSONObject();
                jo.put("departmentName", department.getName());
                jo.put("postName", post.getPostname());
                // IDs are written as strings, so the client gets "5" rather than 5.
                jo.put("departmentId", department.getId() + "");
                jo.put("departmentPId", department.getPid() + "");
                jo.put("postId", post.getId() + "");
                data.put(jo);

                //部门级角色比较特殊，得到带有层次关系的部门
                while (department.getPid() > 0) {
                    department = DepartmentCache.getDepartment(department.getPid());
                    JSONObject jo1 = new JSONObject();
                    jo1.put("departmentName", department.getName());
                    jo1.put("departmentId", department.getId() + "");
                    jo1.put("departmentPId", department.getPid() + "");
                    data.put(jo1);
                }
            }
        }
    }
}
