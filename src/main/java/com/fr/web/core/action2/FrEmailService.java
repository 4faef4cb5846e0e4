/*
 * Registers the fr_email operation and hands each request to the dispatcher, which picks one of
 * the three email actions by its command.
 */
package com.fr.web.core.action2;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrEmailService implements Service {

    /**
     * The action instances are static and shared by every request to this service, so they must
     * keep no per-request state.
     */
    private static ActionCMD[] actionCMDs = new ActionCMD[]{
            new EmailReportAction(),
            new ContactsNameAction(),
            new SendEmailAction(),
    };
    @Override
    public String actionOP() {
        return "fr_email";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor, String op) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, op, actionCMDs);
    }
}
