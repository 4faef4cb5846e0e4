/*
 * Handles the "auth_addpost" command. It parses the "post" JSON into a Post, stores it through
 * PostControl.addPost and prints the post's id. The caller must hold the custom-module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.Post;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 增加岗位
 */
public class FSSetAuthAddPostAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "auth_addpost";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long uid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        String postStr = WebUtils.getHTTPRequestParameter(req, "post");

        Post post = new Post();
        // A missing or malformed "post" parameter makes the JSONObject constructor throw before
        // anything is stored.
        post.parseJSON(new JSONObject(postStr));
        // The boolean result of the add is not checked. The id alone is written back.
        PostControl.getInstance().addPost(post);

        // Prints the id as it stands after addPost.
        pw.print(post.getId());
        pw.flush();
        pw.close();
    }
}
