package com.fr.schedule.web;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.VT4FR;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op fr_timer: the page to set a task's timing (its trigger), for the schedule manager (root).
 */
public class TimerService extends NoSessionIDService {

    public static final String PAGE = "/com/fr/schedule/web/html/schedule_timer.html";

    public String actionOP() {
        return "fr_timer";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Without schedule support the response is left empty, with no error page.
        if (!VT4FR.SCHEDULE.support()) {
            return;
        }
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        // Only a root user gets the page. A request with no authentication (null) gets the same
        // privilege error.
        if (auth == null || !auth.isRoot()) {
            PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
            return;
        }
        WebUtils.dealWithTemplate(PAGE, res);
    }
}
