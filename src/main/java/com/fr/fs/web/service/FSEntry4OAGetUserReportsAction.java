package com.fr.fs.web.service;

import javax.servlet.http.HttpServletRequest;

/**
 * 从OA获取当前用户有权限的模板列表，以当前登录用户进行认证(不需要权限管理模块)
 */
public class FSEntry4OAGetUserReportsAction extends FSEntryGetUserReportsAction {

    @Override
    protected long authentication(HttpServletRequest req) throws Exception {
        // The logged-in user's id from the request is what this command authenticates with.
        return ServiceUtils.getCurrentUserID(req);
    }

    @Override
    public String getCMD() {
        return "get_user_reports_from_oa";
    }
}
