/*
 * Serves the "process_ob" operation by dispatching each request to the save, list, remove or
 * simple action, whichever one's command matches. Workflow support is read from the licence once,
 * in a static initializer. When workflow is unsupported, every request is refused with
 * RegistEditionException before dispatch. getAllProcessID offers the ids of all cached process
 * definitions.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FS 服务中提供流程引擎的服务
 */

public class ProcessOBService extends NoSessionIDService {

    private static boolean supportWorkFlow = true;


    /**
     * WebActionsDispatcher selects among these by the value each getCMD returns.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new ProcessOBSaveAction(),
            new ProcessOBAllAction(),
            new ProcessOBRemoveAction(),
            new ProcessOBSimpleAction()
    };

    static {
        // Evaluated once when the class is loaded, so a licence change is not seen until the class
        // is loaded again.
        supportWorkFlow = VT4FR.isLicAvailable(
                StableUtils.getBytes()) &&
                VT4FR.WORK_FLOW.support();
    }


    public String actionOP() {
        return "process_ob";
    }

    public void process(HttpServletRequest req,
                        HttpServletResponse res,
                        String sessionIDInfor) throws Exception {
        if(!supportWorkFlow){
            throw new RegistEditionException(VT4FR.WORK_FLOW);
        }
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req,res,actions);
    }

    /**
     * Returns null, not an empty list, when the cache lookup throws; otherwise it returns one Long
     * per definition, in cache order.
     */
    public static List getAllProcessID() {
        List list = null;
        ProcessOB[] simpleProcess = null;
        try {
            simpleProcess = ProcessDefineCache.getInstance().getAllProcess();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        list = new ArrayList(simpleProcess.length);
        int len = simpleProcess.length;
        for (int i = 0; i < len; i++) {
            list.add(new Long(simpleProcess[i].getId()));
        }
        return list;
    }
}
