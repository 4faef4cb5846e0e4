/*
 * Lists custom roles as JSON for privilege assignment, and only callers with privilege-module
 * rights may use it. Under grade authority the roles come from the caller's own department and
 * role info; otherwise every custom role is used. Roles pass through addCustomRoleToList, which
 * puts those with an ID above -1000 at the front of a linked list and the rest at the back. The
 * list is then serialized in that order.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllCustomRoleAction extends ActionNoSessionCMD {

    /**
     * 构造函数
     */
    public FSSetAuthGetAllCustomRoleAction(){

    }

    /**
     * 动作
     * @param req   请求
     * @param res   响应
     * @throws Exception    抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
        long userId = ServiceUtils.getCurrentUserID(req);
        // 有模块权限的用户才有权
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        JSONArray data = new JSONArray();

        LinkedList roleList = new LinkedList();
        if (FSConfig.getInstance().isGradeAuthority()) {
            JSONArray depRoleList = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
            for (int i = 0, j = depRoleList.length(); i < j; i++) {
                JSONObject jo = depRoleList.getJSONObject(i);
                // Entries without a departmentid key are treated as custom roles, the reverse of
                // the test in the company-role action.
                if (!jo.has("departmentid")) {
                    long roleid = jo.getLong("id");
                    CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(roleid);
                    addCustomRoleToList(roleList, customRole);
                }
            }
        } else {
            List customRoleList = CustomRoleControl.getInstance().getAllCustomRole();
            for (Iterator it = customRoleList.iterator(); it.hasNext();) {
                CustomRole customRole = (CustomRole)it.next();
                addCustomRoleToList(roleList, customRole);
            }
        }

        // 按列表顺序输出角色
        for (Iterator it = roleList.iterator(); it.hasNext();) {
            CustomRole customRole = (CustomRole)it.next();
            data.put(customRole.createJSONConfig());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(data);
        writer.flush();
        writer.close();
    }

    // id 大于 -1000 的角色放在前面，其余放在后面
    private void addCustomRoleToList(LinkedList list, CustomRole customRole) {
        // addFirst reverses the insertion order of roles with IDs above -1000, while addLast keeps
        // the order of the rest. Adding IDs 1, 2, -1001 and -1002 in turn gives 2, 1, -1001,
        // -1002.
        if (customRole.getId() > -1000L) {
            list.addFirst(customRole);
        } else {
            list.addLast(customRole);
        }
    }

    /**
     * 返回CMD命令
     * @return  返回CMD命令
     */
    public String getCMD(){
        // Command name that routes requests to this action.
        return "auth_getcustomrole";
    }

}
