/*
 * Serves "auth_getfilterposts": returns, as a JSON array, every post whose name contains the
 * keyword. Posts used by some company role of the given department are marked with inDepart=true.
 * The caller needs the custom-module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 过滤岗位并推送
 */
public class FSSetAuthGetFilterPostsAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long cuID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(cuID)) {
            throw new NoPrivilegeException();
        }
        String departId = WebUtils.getHTTPRequestParameter(req, "departid");
        String keyWord = WebUtils.getHTTPRequestParameter(req, "keyword");
        PrintWriter out = WebUtils.createPrintWriter(res);
        List list = PostControl.getInstance().getAllPost(false);
        Set<Long> optPostIds = new HashSet<Long>();
        // Without departid no post is marked, and a non-numeric departid throws. The department's
        // company roles yield the post ids used there, and the set collapses repeats.
        if (departId != null) {
            List departPost = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByDepartMent(Long.valueOf(departId));
            for (int i = 0, size = departPost.size(); i < size; i++) {
                CompanyRole role = (CompanyRole) departPost.get(i);
                optPostIds.add(role.getPostId());
            }
        }
        JSONArray posts = new JSONArray();

        for (int i = 0, size = list.size(); i < size; i++) {
            Post post = (Post) list.get(i);
            //添加过滤岗位
            if (keyWord == null || post.getPostname().contains(keyWord)) {
                JSONObject postInfo = post.createJSONConfig();

                //添加是否属于该部门的标签
                if (optPostIds.contains(post.getId())) {
                    postInfo.put("inDepart", true);
                }
                posts.put(postInfo);
            }

        }
        out.print(posts.toString());
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "auth_getfilterposts";
    }
}
