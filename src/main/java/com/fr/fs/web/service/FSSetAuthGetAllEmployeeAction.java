/*
 * Returns the users of one department and post pair as a JSON array, using each user's
 * non-editable info. Callers need custom-module rights. The departid and postid request parameters
 * are parsed as longs, and each user ID returned by UserControl is resolved to a user.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 主要功能：得到所有员工信息
 */
public class FSSetAuthGetAllEmployeeAction  extends ActionNoSessionCMD {

    /**
     * 构造函数
     */
    public FSSetAuthGetAllEmployeeAction(){

    }

    /**
     * 动作
     * @param req   请求
     * @param res   响应
     * @throws Exception    抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
        long userId = ServiceUtils.getCurrentUserID(req);
        // 有用户管理模块权限的用户才有权
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Long.valueOf throws NumberFormatException when departid or postid is missing or not
        // numeric. The writer has already been created at that point.
        long departId = Long.valueOf(WebUtils.getHTTPRequestParameter(req,"departid")).longValue();
        long postId =Long.valueOf(WebUtils.getHTTPRequestParameter(req,"postid")).longValue();
        writer.print(getUserInfo(departId, postId));
        writer.flush();
        writer.close();
    }

    private JSONArray getUserInfo(long departId,long postId) throws Exception{
        JSONArray data  = new JSONArray();
        JSONObject jsonObject = null;
        Set userSet = UserControl.getInstance().getDepartPostUsers(departId,postId);
        // A null user set from UserControl gives an empty JSON array instead of an error.
        if(userSet == null){
            return data;
        }
        for(Iterator it = userSet.iterator(); it.hasNext();){
            // The set holds Long user IDs, which are unboxed before each user is looked up.
            long userId = ((Long)it.next()).longValue();
            User user = UserControl.getInstance().getUser(userId);
            // Only the non-editable info of each user goes into the result.
            jsonObject = user.createUnEditInfoJSONConfig();
            data.put(jsonObject);
        }
        return data;
    }

    /**
     * 返回CMD命令
     * @return  返回CMD命令
     */
    public String getCMD(){
        return "auth_getallemployee";
    }
}
