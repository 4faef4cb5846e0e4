/*
 * Serves the transfer-sync page for the request op "sapsyn". It does nothing when
 * VT4FR.SCHEDULE.support() is false. It rejects any caller who is not the root platform user
 * through the MP_AUTH_ERROR vote action. Otherwise it renders the bundled HTML template into the
 * response.
 */
package com.fr.schedule.web;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.VT4FR;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SAPTransferTimerService extends NoSessionIDService {
    /**
     * 服务名称
     *
     * @return 返回服务名称
     */
    public String actionOP() {
        return "sapsyn";
    }

    /**
     * 显示SAP同步页面
     *
     * @param req 请求
     * @param res 响应
     * @param op  操作
     * @throws Exception
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if (!VT4FR.SCHEDULE.support()) {
            return;
        }
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        // A null authentication counts as unauthorized, so a request with no login gets the error
        // response instead of the page.
        if (auth == null || !auth.isRoot()) {
            PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
            return;
        }
        WebUtils.dealWithTemplate("/com/fr/schedule/web/html/schedule_saptransfer.html", res);
    }
}
