package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 部门下已有的岗位(即该部门的企业角色)，与auth_addjrole_post、auth_removejrole_post对应
 */
public class FSSetAuthGetCompanyRolePostAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "auth_getjrole_post";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long uid = ServiceUtils.getCurrentUserID(req);
        // Only the custom module privilege is checked here; unlike the ES query, root is given no
        // way past it.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }
        long departId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "departid"));
        JSONArray ja = new JSONArray();
        // All company roles are scanned and filtered by department. When the list is null, the
        // answer is an empty array.
        List roles = CompanyRoleControl.getInstance().getAllCompanyRole();
        if (roles != null) {
            for (Iterator it = roles.iterator(); it.hasNext(); ) {
                CompanyRole role = (CompanyRole) it.next();
                // A company role pairs one department with one post, so each matching role gives
                // at most one post.
                if (role.getDepartmentId() != departId) {
                    continue;
                }
                Post post = PostControl.getInstance().getPost(role.getPostId());
                // A role whose post is not found is left out rather than failing the whole answer.
                if (post == null) {
                    continue;
                }
                JSONObject jo = post.createJSONConfig();
                // jroleid is the company role's id, not the post's, added beside the post's own
                // config.
                jo.put("jroleid", role.getId());
                ja.put(jo);
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }
}
