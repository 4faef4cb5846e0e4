/*
 * Reports which execution-task privileges the current user holds, for the client to check before
 * offering execution-task nodes. The request is authenticated first; if authentication fails,
 * nothing is written. A root user gets only the isRoot flag. Any other user also gets a roleTask
 * list: the ES privileges of each custom role and each company role whose member IDs include the
 * user. The JSON object is written straight to the response writer, which is then closed.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DAOBean;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查用户是否拥有分析执行任务节点的权限
 */
public class FSSetAuthCheckESRoleAction extends ActionNoSessionCMD {

    /**
     * 执行事件
     *
     * @param req  HTTP请求
     * @param res  HTTP响应
     * @throws Exception 抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject json = new JSONObject();
        long userId = ServiceUtils.getCurrentUserID(req);
        // A null authentication ends the request early with an empty response body, so the client
        // gets no JSON at all.
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        if(auth == null){
            return;
        }

        // -999 为超级管理员的用户ID
        boolean isRoot = (auth != null && auth.isRoot()) || ComparatorUtils.equals(Long.toString(userId), Long.toString(-999L));

        // isRoot is true when the authentication reports root or when the user ID matches the -999
        // super administrator ID; root users skip the role scan below.
        json.put("isRoot", isRoot);

        // Privileges from every matching role are appended to one plain list, so an entry granted
        // by two roles appears twice.
        List tasks = new ArrayList();
        if (!isRoot) {
            // Custom roles are scanned first, so their privileges come before the company-role
            // privileges in roleTask.
            List customRoles = CustomRoleControl.getInstance().getAllCustomRole();
            for (int i = 0; i < customRoles.size(); i++) {
                CustomRole customRole = (CustomRole) customRoles.get(i);
                long customRoleId = customRole.getId();
                java.util.Collection users = CustomRoleControl.getInstance().getUsersID(customRoleId);
                for(Object obj : users){
                    // Membership is tested by comparing a boxed Long of the user ID with each
                    // stored member ID. A different boxed type would not compare equal.
                    if(ComparatorUtils.equals(new Long(userId), obj)){
                        tasks.addAll(CustomRoleControl.getInstance().getAllESPrivileges(customRole.getId()));
                        // Stopping at the first match adds a role's privileges once, even if the
                        // user ID appears more than once in that role's members.
                        break;
                    }
                }
            }

            // The company-role scan repeats the custom-role scan with CompanyRoleControl, so its
            // privileges are appended after the custom-role ones.
            List companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
            for(int i = 0; i < companyRoles.size(); i++){
                CompanyRole companyRole = (CompanyRole) companyRoles.get(i);
                java.util.Collection users = CompanyRoleControl.getInstance().getUsersID(companyRole.getId());
                for(Object obj : users){
                    if(ComparatorUtils.equals(new Long(userId), obj)){
                        tasks.addAll(CompanyRoleControl.getInstance().getAllESPrivileges(companyRole.getId()));
                        break;
                    }
                }
            }
            // roleTask is added only in the non-root branch, so it is absent from the JSON when
            // isRoot is true.
            json.put("roleTask", tasks);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        json.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Runs the same membership scan as actionCMD for one kind of role, picked by isCompanyRole.
     * Each role is read through the DAOBean cast only for getId, and matching roles add their ES
     * privileges to the caller's list.
     */
    private void getRoleTask(List tasks, boolean isCompanyRole, long userId) throws Exception{

        CompanyRoleControl  companyRoleControl= CompanyRoleControl.getInstance();
        CustomRoleControl customRoleControl = CustomRoleControl.getInstance();
        List allRole = isCompanyRole ? companyRoleControl.getAllCompanyRole() : customRoleControl.getAllCustomRole();
        for(int i = 0; i < allRole.size(); i++){
            DAOBean daoBean = (DAOBean )allRole.get(i);
            java.util.Collection users = isCompanyRole ? companyRoleControl.getUsersID(daoBean.getId()) : customRoleControl.getUsersID(daoBean.getId());
            for(Object obj : users){
                if(ComparatorUtils.equals(new Long(userId), obj)){
                    tasks.addAll(isCompanyRole ? companyRoleControl.getAllESPrivileges(daoBean.getId()) : customRoleControl.getAllESPrivileges(daoBean.getId()));
                    break;
                }
            }
        }
    }

    public String getCMD() {
        // Command name that routes requests to this action.
        return "auth_checkesrole";
    }
}
