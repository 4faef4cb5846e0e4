/*
 * Serves "auth_getfilterusers": lists users, optionally narrowed by keyword, and marks with
 * inDepart=true those who belong either to a department post or to a named custom role. That
 * membership is adjusted by the comma-separated addlist and dellist ids sent with the request. The
 * caller needs either the custom-module or the privilege-module privilege. Department mode runs
 * when both departid and postid are present, role mode when only roleName is, and with neither the
 * output is an empty array. The user pool is all users, or, when grade authority is on, the users
 * findAllAuthUser returns for the current user.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 过滤单位下部门岗位或自定义角色的人
 */
public class FSSetAuthGetFilterDPUsersAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long cuID = ServiceUtils.getCurrentUserID(req);
        // The request passes if the caller holds either of the two privileges.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(cuID) && !ModuleControl.getInstance()
                .hasPrivilegeModulePrivilege(cuID)) {
            throw new NoPrivilegeException();
        }
        JSONArray users = new JSONArray();
        String dpId = WebUtils.getHTTPRequestParameter(req, "departid");
        String postId = WebUtils.getHTTPRequestParameter(req, "postid");
        String keyWord = WebUtils.getHTTPRequestParameter(req, "keyword");
        String roleName = WebUtils.getHTTPRequestParameter(req, "roleName");
        String addList = WebUtils.getHTTPRequestParameter(req, "addlist");
        String delList = WebUtils.getHTTPRequestParameter(req, "dellist");
        HashSet<Long> addSet = new HashSet<Long>();
        HashSet<Long> delSet = new HashSet<Long>();
        //此部分参数为选中添加的人和选中删除的人
        if (StringUtils.isNotEmpty(addList)) {
            String[] ids = addList.split(",");
            for (String id : ids) {
                addSet.add(Long.valueOf(id));
            }
        }
        if (StringUtils.isNotEmpty(delList)) {
            String[] ids = delList.split(",");
            for (String id : ids) {
                delSet.add(Long.valueOf(id));
            }
        }
        // Both ids must be present; if roleName is also sent, department mode still wins.
        if (dpId != null && postId != null) {
            filterCompanyUser(cuID, dpId, postId, keyWord, users, addSet, delSet);
        } else if (roleName != null) {
            filterCustomUser(cuID, roleName, keyWord, users, addSet, delSet);
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(users.toString());
        out.flush();
        out.close();
    }

    /**
     * Both ids are parsed with Long.valueOf, so a non-numeric value throws. Every user who passes
     * the keyword test is emitted, and members are only marked, not filtered.
     */
    private void filterCompanyUser(long cuID, String dpId, String postId, String keyWord, JSONArray users, Set<Long> addSet, Set<Long>
            delSet) throws Exception {
        //选择单位下的人员
        long departId = Long.valueOf(dpId);
        long depPostId = Long.valueOf(postId);
        List list;
        if (!FSConfig.getInstance().isGradeAuthority()) {
            list = UserControl.getInstance().findAllUser();
        } else {
            list = UserControl.getInstance().findAllAuthUser(cuID);
        }
        // A null pool leaves the array empty.
        if (list != null) {
            Set departPostUsers = UserControl.getInstance().getDepartPostUsers(departId, depPostId);
            for (int i = 0, size = list.size(); i < size; i++) {
                User user = (User) list.get(i);
                if (containKeyword(user, keyWord)) {
                    continue;
                }
                JSONObject userInfo = user.createUnEditInfoJSONConfig();
                long userId = user.getId();

                //添加 inDepart 标签
                if ((departPostUsers.contains(userId) || addSet.contains(userId)) && !delSet.contains(userId)) {
                    userInfo.put("inDepart", true);
                }
                users.put(userInfo);
            }
        }
    }

    /**
     * 从自定义角色点进去
     */
    private void filterCustomUser(long cuID, String roleName, String keyWord, JSONArray users, Set<Long> addSet, Set<Long> delSet)
            throws Exception {
        // The pool is chosen the same way as in filterCompanyUser.
        List list;
        if (!FSConfig.getInstance().isGradeAuthority()) {
            list = UserControl.getInstance().findAllUser();
        } else {
            list = UserControl.getInstance().findAllAuthUser(cuID);
        }
        // An unknown role name leaves customUsers empty, so only addlist ids can be flagged.
        CustomRole customRole = CustomRoleControl.getInstance().findByCustomRoleName(roleName);
        Set customUsers = new HashSet<Long>();
        if (customRole != null) {
            customUsers = CustomRoleControl.getInstance().getUsersID(customRole.getId());
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            User user = (User) list.get(i);
            if (containKeyword(user, keyWord)) {
                continue;
            }
            JSONObject userInfo = user.createUnEditInfoJSONConfig();
            long userId = user.getId();

            //添加 inDepart 标签
            if ((customUsers.contains(userId) || addSet.contains(userId)) && !delSet.contains(userId)) {
                userInfo.put("inDepart", true);
            }
            users.put(userInfo);
        }
    }

    /**
     * Returns true when the user should be skipped. With keyword "li", username "zhang" and
     * realname "li" gives false, so the user is kept; username "wang" with a null realname gives
     * true, so the user is skipped. A null keyword never skips anyone, and matching is
     * case-sensitive.
     */
    private boolean containKeyword(User user, String keyWord) {
        //用户名和真实姓名都不包含keyWord时返回true
        if (keyWord != null && !user.getUsername().contains(keyWord)) {
            if (user.getRealname() != null) {
                return !user.getRealname().contains(keyWord);
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getCMD() {
        return "auth_getfilterusers";
    }
}
