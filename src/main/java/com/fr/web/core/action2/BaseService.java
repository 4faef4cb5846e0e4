/*
 * Routes requests for the "fr_base" operation through one shared instance: process hands the
 * request, response and op to the dispatcher, which picks the matching handler from the two
 * commands in ACTIONS.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseService extends ServiceBase {
    
    private static BaseService INSTANCE = new BaseService();
    
    private static ActionCMD[] ACTIONS = new ActionCMD[] {
        new BaseServiceAction(), new ActionCMDOne()
    };
    
    /**
     * Private, so the object returned by getInstance is the only one.
     */
    private BaseService(){
        
    }
    
    public static BaseService getInstance(){
        return INSTANCE;
    }
    
    public String actionOP() {
        return "fr_base";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, op, ACTIONS);
    }

    
}
