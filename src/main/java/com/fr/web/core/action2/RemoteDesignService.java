package com.fr.web.core.action2;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计 (op=fr_remote_design): 设计器的登录, 心跳, 模板的锁/打开/保存/关闭/预览, 数据库的表/列/存储过程, 角色.
 * 文件操作在同一把锁下进行.
 */
public class RemoteDesignService extends AbstractActionService {

    /**
     * One static object for every request. It is handed to each command, so file work of all
     * designers is serialized on it.
     */
    private static final Object FILE_LOCK = new Object();

    private static UserActionCMD2[] actions = new UserActionCMD2[]{
            new SignInAction(),
            new SignOutAction(),
            new HeartBeatAction(),
            new TestConnectionAction(),
            new GetLockAction(),
            new ReleaseLockAction(),
            new DesignOpenResourceAction(),
            new ResourceSaveAction(),
            new DesignCloseReportAction(),
            new DesignExecuteReportAction(),
            new DesignColumnsAction(),
            new DesignGetTablesAction(),
            new DesignGetIsOracleAction(),
            new ListStoredProcedureAction(),
            new StoredProcColumnsAction(),
            new StoredProcedureParametersAction(),
            new StoreProcedureParamsAction(),
            new DesignTableDataParsAction(),
            new GetAllRoleAction(),
            new DatasourceModifiedTablesAction()
    };

    public String actionOP() {
        return "fr_remote_design";
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        try {
            // The match ignores case and the first match wins. A missing or unknown cmd runs
            // nothing and writes no answer.
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].getCMD().equalsIgnoreCase(cmd)) {
                    actions[i].actionCMD4User(req, res, USERS, FILE_LOCK);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure of a command is rethrown with the cmd name attached.
            throw new ActionException(cmd + " error", e);
        }
    }
}
