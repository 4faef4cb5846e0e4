/*
 * Serves "auth_getalluserinfo": returns one page of users as {"total": n, "users": [...]}. Here
 * total counts all matching users, not just those on the page. Each user object gets its role
 * names joined by "; " and, when the user has jobs, a "depart" string of department-post pairs.
 * The caller needs the custom-module privilege. The keyword filter is case-insensitive over
 * username, realname, mobile and email.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * js通过此接口在页面显示所有权限用户信息。主要是要按角色权限过滤用户
 */
public class FSSetAuthGetFilterUserInfoAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        long cuID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(cuID)) {
            throw new NoPrivilegeException();
        }
        String start = WebUtils.getHTTPRequestParameter(req, "startIdx");
        String pageItems = WebUtils.getHTTPRequestParameter(req, "count");
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        int startIdx = 0;
        int count = 0;
        // A missing startIdx or count defaults to 0, so a request without count returns an empty
        // page but still reports total. A non-numeric value throws NumberFormatException.
        if (StringUtils.isNotEmpty(start)) {
            startIdx = Integer.valueOf(start);
        }
        if (StringUtils.isNotEmpty(pageItems)) {
            count = Integer.valueOf(pageItems);
        }
        out.print(getFilterUserInfo(cuID, startIdx, count, keyword).toString());
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "auth_getalluserinfo";
    }

    private JSONObject getFilterUserInfo(long cuId, int startIdx, int count, String keyword) throws Exception {
        JSONObject ret = new JSONObject();
        //获取所有高级角色权限用户
        List authUserList = getFilterAuthUser(cuId, keyword);
        // count becomes an exclusive end index capped at the list size. With startIdx 20, count 10
        // and 25 users, the end is 25 and users 20 to 24 are returned; a startIdx past the end
        // returns none.
        count = Math.min(count + startIdx, authUserList.size());
        // Caches post id to post name across the whole page, so each post name is fetched from
        // PostControl once.
        HashMap departInfo = new HashMap(32);
        JSONArray userArr = new JSONArray();
        // A negative startIdx yields an empty page.
        if (authUserList != null && startIdx >= 0) {
            for (int i = startIdx; i < count; i++) {
                User user = (User) authUserList.get(i);
                JSONObject userInfo = user.createUnEditInfoJSONConfig();
                // Role names are joined into one string such as "A; B".
                List list = UserControl.getInstance().getAllSRoleNames(user.getId()).toList();
                userInfo.put("role", StableUtils.join(list, "; "));
                addJob(user, departInfo, userInfo);
                userArr.put(userInfo);
            }
        }
        ret.put("total", authUserList.size());
        ret.put("users", userArr);
        return ret;
    }

    /**
     * 过滤掉不符合keyword的用户
     */
    private List getFilterAuthUser(long userId, String keyword) throws Exception {
        // A null or empty keyword returns the pool as is. Otherwise the test runs on the JSON from
        // createUnEditInfoJSONConfig, so only the fields present there can match.
        List list;
        if (!FSConfig.getInstance().isGradeAuthority()) {
            list = UserControl.getInstance().findAllUser();
        } else {
            list = UserControl.getInstance().findAllAuthUser(userId);
        }
        if (StringUtils.isEmpty(keyword)) {
            return list;
        }
        List users = new ArrayList();
        //添加对keyword的过滤
        for (int i = 0, size = list.size(); i < size; i++) {
            User user = (User) list.get(i);
            JSONObject userInfo = user.createUnEditInfoJSONConfig();
            if (isKeywordInUserInfo(userInfo, keyword)) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Builds "depart" as "deptShowName-postName " per job, for example "Sales-Manager HR-Clerk ",
     * keeping the trailing space. A job is skipped when its department show name or its post name
     * is null. If no job qualifies, no "depart" key is added.
     */
    private void addJob(User user, Map departInfo, JSONObject userInfo) throws Exception {
        Set jobs = UserControl.getInstance().getJobs(user.getId());
        if (jobs != null) {
            String departName = "";
            for (Iterator jobIterator = jobs.iterator(); jobIterator.hasNext(); ) {
                RelationObject ro = (RelationObject) jobIterator.next();
                long dept = (Long) ro.getValue(Department.class);
                String deptShowName = DepartmentControl.getInstance().getDepartmentShowName(dept, ",");
                if (deptShowName != null) {
                    // A cache hit skips the PostControl lookup; a miss looks the name up and
                    // caches it only if it is not null.
                    String postName = (String) departInfo.get(ro.getValue(Post.class));
                    if (postName == null) {
                        Long postValue = (Long) ro.getValue(Post.class);
                        postName = PostControl.getInstance().getPostName(postValue);
                        if (postName != null) {
                            departInfo.put(ro.getValue(Post.class), postName);
                            departName += (deptShowName + "-" + postName + " ");
                        }
                    } else {
                        departName += (deptShowName + "-" + postName + " ");
                    }
                }
            }

            if (StringUtils.isNotBlank(departName)) {
                userInfo.put("depart", departName);
            }
        }
    }

    /**
     * Fields are checked in order: username, realname, mobile, then email; a missing field counts
     * as "". Keyword "Li" matches realname "li ming" because both sides are lower-cased.
     */
    private boolean isKeywordInUserInfo(JSONObject userInfo, String keyword) {
        String username = userInfo.optString("username", "");
        if (username.toLowerCase().contains(keyword.toLowerCase())) {
            return true;
        }
        String realname = userInfo.optString("realname", "");
        if (realname.toLowerCase().contains(keyword.toLowerCase())) {
            return true;
        }
        String mobile = userInfo.optString("mobile", "");
        if (mobile.toLowerCase().contains(keyword.toLowerCase())) {
            return true;
        }
        String email = userInfo.optString("email", "");
        return email.toLowerCase().contains(keyword.toLowerCase());
    }
}
