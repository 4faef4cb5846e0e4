package com.fr.web.core.action2;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报 (op=fr_write): 读填报页, 算改过的单元格, 增删行, 刷新控件数据, 定位sheet, 导入Excel, 提交.
 */
public class WebWriteService implements Service {

    /**
     * The commands op=fr_write hands to the dispatcher, each matched by its getCMD name. One
     * static array serves every request, so these actions must keep no per-request state.
     */
    private static ActionCMD[] actionCMDs = new ActionCMD[]{
            new ReadWriteContentAction(),
            new WriteCellCalAction(),
            new SaveContentAction(),
            new DeleteWriteDataCMD(),
            new UndeleteDataAction(),
            new AppendRcDataAction(),
            new RefreshWidgetDataAction(),
            new SheetPositionAction(),
            new ExcelImportAction(),
            new WriteSubmitAction()
    };

    public String actionOP() {
        return "fr_write";
    }

    /**
     * Every action gets the request's sessionID; the dispatcher picks the action by command.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
    }
}
