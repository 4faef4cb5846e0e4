/*
 * A connection-info command whose authentication returns the current logged-in user's ID,
 * registered under sc_getconnectioninfo_from_oa.
 */
package com.fr.fs.web.service;

import javax.servlet.http.HttpServletRequest;

/**
 * 从OA获取数据连接信息，以当前登录用户进行认证
 *
 */
public class FSSetAuth4OAGetConnectionInfo extends FSSetAuthGetConnectionInfo {

    @Override
    protected long authentication(HttpServletRequest req) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        return currentUserID;
    }

    @Override
    public String getCMD() {
        return "sc_getconnectioninfo_from_oa";
    }
}
