/*
 * Groups the dialog-related commands under the "fr_dialog" op. A static table of eight ActionCMD
 * handlers is built once at class load. Each request is passed, with that table, to
 * WebActionsDispatcher, which picks the handler by command.
 */
package com.fr.web.core.action2;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 弹出对话框service
 */
public class FrDialogService implements Service {
    
    /**
     * Static, so the same handler objects serve every request to every instance of this service.
     */
    private static ActionCMD[] actionCMDs;
    
    static {
        //添加ActionCMD的实现类
        actionCMDs = new ActionCMD[]{
            new FormDataAction(),
            new SessionRefreshAction(),
            new ReportExportAction(),
            new PrintServerDialogAction(),
            new ProcessListAction(),
            new PrintSettingsAction(),
            new AcrobatReaderDialogAction(),
            new DialogLoaderAction()
        };
    }

    /**
     * servlet参数连接串
     */
    public String actionOP() {
        return "fr_dialog";
    }

    /**
     * 按cmd分发到对应的ActionCMD.
     */
    public void process(HttpServletRequest request, HttpServletResponse response,
                        String sessionID, String op) throws Exception {
        // The op is forwarded as is, and the session ID is not used at this level.
        WebActionsDispatcher.dealForActionCMD(request, response, op, actionCMDs);
    }

}
