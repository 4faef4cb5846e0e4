/*
 * Exports all role privilege data as a downloadable text file, and only the super manager may
 * request it. Three helpers each build a JSON array: the company roles with their department
 * trees, the custom-role privileges, and the company-role privileges. The arrays are stored under
 * fixed keys in one object. That object is serialized, compact or indented by the format
 * parameter, and streamed as an attachment. The helpers reuse the listing and privilege methods of
 * the other role actions, and privileges are read as the super manager sees them.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出所有角色权限信息的Action
 */
public class FSSetAuthExportRolePrivilegesAction extends ActionNoSessionCMD {

    // 缩进的空格数
    private static int FORMAT_INDENT = 4;

    public FSSetAuthExportRolePrivilegesAction() {

    }

    /**
     * 返回CMD命令
     *
     * @return 返回CMD命令
     */
    public String getCMD() {
        return "export_role_privileges";
    }

    /**
     * 执行ACTION
     *
     * @param req 页面请求
     * @param res 页面响应
     * @throws Exception     抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Any user other than the super manager is rejected with NoPrivilegeException before any
        // role data is read.
        long userId = ServiceUtils.getCurrentUserID(req);
        //必须是超级管理员才能执行此操作
        if (userId != UserControl.getInstance().getSuperManagerID()) {
            throw new NoPrivilegeException();
        }

        //是否格式化的json
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        // Boolean.parseBoolean returns true only for "true" in any case; a missing or other value
        // gives compact output.
        boolean isFormat = Boolean.parseBoolean(format);

        JSONObject roles = new JSONObject();
        // A failure in gathering or sending is logged by its message only and not rethrown. The
        // client may then get an empty or partial response.
        try {
            //取出公司角色
            JSONArray companyRoles = getAllCompanyRoles();
            // Company roles come from the shared listing helper, which skips some roles and adds
            // ancestor departments, so this array can hold more entries than there are roles.
            roles.put("companyRoles", companyRoles);

            //取出自定义角色
            JSONArray customRoles = getAllCustomRolePrivileges();
            roles.put("customRolePrivileges", customRoles);

            //取出公司角色权限
            JSONArray companyRolePrivileges = getAllCompanyRolePrivileges();
            roles.put("companyRolePrivileges", companyRolePrivileges);

            if (!isFormat) {
                // String.getBytes here uses the platform default charset, so non-ASCII role names
                // depend on the server's encoding.
                sendFile(req, res, roles.toString().getBytes());
            } else {
                // toString with an indent of 4 pretty-prints the same content that the compact
                // branch produces.
                sendFile(req, res, roles.toString(FORMAT_INDENT).getBytes());
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    //输出文件
    protected void sendFile(HttpServletRequest req, HttpServletResponse resp, byte[] data) throws Exception {
       // The browser is resolved from the request so the download file name can be encoded in the
       // form that browser expects.
       final Browser browser = Browser.resolve(req);
        String fileName = browser.getEncodedFileName4Download("FSPrivileges");

        resp.setContentType("text/plain");
        resp.setHeader("extension", "data");
        // The encoded base name "FSPrivileges" gets a ".data" suffix and is sent as an attachment,
        // so browsers save it instead of showing it.
        resp.setHeader("Content-disposition", "attachment; filename=" + fileName + ".data");
        ServletOutputStream os = resp.getOutputStream();
        try {
            // Errors while writing or closing the stream are caught and ignored, so a dropped
            // connection does not reach the caller's logger.
            os.write(data);
            os.flush();
            os.close();
        } catch (Exception e) {
            //不报错
        }
    }

    //获取到所有公司角色
    public JSONArray getAllCompanyRoles() throws Exception {
        JSONArray data = new JSONArray();
        List roleList = CompanyRoleControl.getInstance().getAllCompanyRole();
        // A throwaway instance of the company-role action supplies its getAllCompanyRole helper;
        // no request is involved.
        FSSetAuthGetAllCompanyRoleAction authActionTmp = new FSSetAuthGetAllCompanyRoleAction();
        authActionTmp.getAllCompanyRole(roleList, data);
        return data;
    }

    //获取所有公司角色权限
    public JSONArray getAllCompanyRolePrivileges() throws Exception {
        JSONArray list = new JSONArray();
        List listRole = CompanyRoleControl.getInstance().getAllCompanyRole();
        FSSetAuthGetCompanyRoleAuthAction actionTemp = new FSSetAuthGetCompanyRoleAuthAction();
        for(Iterator it = listRole.iterator(); it.hasNext(); ){
            CompanyRole cr = (CompanyRole)it.next();
            // Each role's privileges are read as the super manager sees them. The role's
            // department and post IDs are then added so the entry can be matched to its role.
            JSONObject jo = actionTemp.getCompanyRolePrivileges(cr.getId(), UserControl.getInstance().getSuperManagerID());
           jo.put("departmentId", cr.getDepartmentId());
           jo.put("postId", cr.getPostId());
           list.put(jo);
        }
        return list;
    }

    //获取到所有自定义角色权限
    public JSONArray getAllCustomRolePrivileges() throws Exception {
        JSONArray list = new JSONArray();
        List roleList = CustomRoleControl.getInstance().getAllCustomRole();
        FSSetAuthGetCustomRoleAuthAction actionTemp = new FSSetAuthGetCustomRoleAuthAction();
        for(Iterator it = roleList.iterator(); it.hasNext(); ){
            CustomRole role = (CustomRole)it.next();
            // Privileges are read as the super manager sees them, and the role's ID and name are
            // added to each entry.
            JSONObject temp = actionTemp.getCustomRolePrivileges(role.getId(), role.getRolename(), UserControl.getInstance().getSuperManagerID());
            temp.put("roleId", role.getId());
            temp.put("roleName", role.getRolename());
            list.put(temp);
        }
        return list;
    }
}
