/*
 * Handles the excel_submit operation. It checks a license flag computed once at class load,
 * requires a login key in the HTTP session, and then either runs the default submit command or
 * dispatches on the cmd parameter to a fixed command table. It also keeps static registries of
 * submit tasks by process ID and of per-process lists of session IDs waiting on messages; the
 * methods here access both under the class lock. A timer started at class load periodically drops
 * expired tasks and deletes their temporary files.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessManager extends NoSessionIDService {

    /**
     * Maps a process ID to its WorkBookSession; entries are read and removed here and pruned by
     * cleanExpiredTasks.
     */
    public static final Map submitTasks = new ConcurrentHashMap(64);  // work book submit.

    /** 清理超时任务定时器 */
    public static Timer cleanupTimer = null;

    public static final String PROCESS_ID_KEY = "processid";
    /**
     * Maps a process ID to an ordered list of session IDs; it is a plain HashMap, so it relies on
     * the class lock that every method here takes.
     */
    public static final Map pendingMessages = new HashMap(64);

    /**
     * 生成的文件 session 超过60分钟，就删除
     */
    private static final long FILE_TASK_EXPIRE_MILLIS = 60 * 60 * 1000L;
    
    /**
     * 未生成服务器文件的空闲session,大概过5分钟没处理就删除
     */
    private static final long IDLE_TASK_EXPIRE_MILLIS = 5 * 60 * 1000L;

    /**
     * Set once in the static block; when false, every process call throws before any other check.
     */
    private static boolean licenseAvailable = true;

	private ExcelSubmitTaskDAO excelSubmitTaskDAO = ExcelSubmitTaskDAO.getInstance();

    /**
     * Command table the dispatcher chooses from when the request carries a cmd parameter.
     */
    private static ActionNoSessionCMD[] actionCommands = {
			new ExcelSubmitNoSessionCmd01(),
			new ExcelSubmitNoSessionCmd02(),
			new ExcelTaskDeleteAction(),
			new ExcelTaskRenameAction(),
			new ExcelSubmitListAction(),
			new ExcelUploadAction(),
			new ExcelVerifyAction(),
            new ProcessSubmitAction(),
            new ExcelSubmitNoSessionCmd09(),
            new ExcelSubmitNoSessionCmd10(),
            new GetPlRolesAction(),
            new ExcelSubmitNoSessionCmd12(),
            new EsCheckRoleAction(),
	        new ExcelSubmitNoSessionCmd14(),
	        new ExcelPreloadAction()
    };


    static {
        // Both the general license and the multi-Excel-import feature are required; if either
        // fails, the flag stays false.
        licenseAvailable = VT4FR.isLicAvailable(StableUtils.getBytes());
        licenseAvailable = licenseAvailable && VT4FR.MUITI_EXCEL_IMPORT.support();

        // 创建清理超时session的定时任务.
        try {
            cleanupTimer = new Timer();
            // The first run comes after 15 minutes, then one run every 20 minutes.
            cleanupTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cleanExpiredTasks();
                }
            }, 15 * 60 * 1000, 20 * 60 * 1000);
        } catch (Exception e) {
            FRContext.getLogger().error("ExcelSubmit timeout schedule init failed! " + e.getMessage(), e);
        }
    }

    public ReportProcessManager() {
    }

    public String actionOP() {
        return "excel_submit";
    }

    @Override
    public void process(final HttpServletRequest request, final HttpServletResponse response, final String sessionID) throws Exception {
        if (!licenseAvailable) {
            throw new RegistEditionException(VT4FR.MUITI_EXCEL_IMPORT);
        }

		// 未登录时返回权限错误
		final boolean hasLoginInSession = request.getSession().getAttribute("fr_fs_auth_key") != null;
		if (!hasLoginInSession) {
			PrivilegeVoteImpls.MP_AUTH_ERROR.action(request, response);
			return;
		}

        if (WebUtils.getHTTPRequestParameter(request, "cmd") == null) { // 没有cmd参数时走默认提交
            new ExcelSubmitNoSessionCmd01().actionCMD(request, response);
        } else {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(request, response, actionCommands);
        }
    }
    
    /**
     * 清除过期的填报任务.
     * 
     * 状态为0的任务超过2小时就删除。
     * 其余任务生成了文件的超过60分钟删除, 未生成文件的超过5分钟删除。
     * 被删除任务的临时文件随后删除。
     */
    private static void cleanExpiredTasks() {
        // Tasks whose files must be deleted are collected while the class lock is held, but the
        // files are deleted only after it is released, each under the task's own lock, so file I/O
        // does not hold up the registry methods.
        List expireTasks = new ArrayList();

        synchronized (ReportProcessManager.class) {
            Iterator submitTaskIt = submitTasks.entrySet().iterator();
            long cur = System.currentTimeMillis();
            while (submitTaskIt.hasNext()) {
                Map.Entry entry = (Map.Entry) submitTaskIt.next();
                WorkBookSession task = (WorkBookSession) entry.getValue();
                
                // Status-0 tasks are kept for twice the file limit, 120 minutes. Other tasks are
                // kept 60 minutes if they have a temp file and 5 minutes if not. Example: a task
                // with non-zero status and no file, created 6 minutes ago, is removed on the next
                // timer run.
                if(task.getStatus() == 0){
                    if(cur - task.getCreateTime() > 2 * FILE_TASK_EXPIRE_MILLIS){
                        if(task.getTempFilePath() != null){
                            expireTasks.add(task);
                        }
                        // Removing through the iterator is what drops the entry from the map
                        // during iteration.
                        submitTaskIt.remove();
                    }
                } else{
                    if(task.getTempFilePath() != null){
                        if(cur - task.getCreateTime() > FILE_TASK_EXPIRE_MILLIS){
                            expireTasks.add(task);
                            submitTaskIt.remove();
                        }
                    } else{
                        if(cur - task.getCreateTime() > IDLE_TASK_EXPIRE_MILLIS){
                            submitTaskIt.remove();
                        }
                    }
                }
            }
        }

        int len = expireTasks.size();
        for (int i = 0; i < len; i++) {
            WorkBookSession task = (WorkBookSession) expireTasks.get(i);
            synchronized (task){
                try{
                    // The path is checked again under the task lock and cleared after deletion, so
                    // the same file is not deleted twice. An exception from deleting is caught, so
                    // the remaining tasks are still processed.
                    if(task.getTempFilePath()!= null){
                        StableUtils.deleteFile(new File(task.getTempFilePath()));
                        task.setTempFilePath(null);
                    }
                } catch (Exception e){
                }
            }
        }
    }

    /**
     * Returns null for a null or unknown process ID.
     */
    public static WorkBookSession getTask(String processID) throws Exception {
        synchronized (ReportProcessManager.class) {
            if (processID == null) {
                return null;
            }
            return (WorkBookSession) submitTasks.get(processID);
        }
    }

    public static void removeTask(String processID) throws Exception {
        synchronized (ReportProcessManager.class) {
            if (processID == null) {
                return;
            }
            submitTasks.remove(processID);
        }

    }

    /**
     * Appends sessionID to the process's list, creating the list on first use. Null arguments are
     * ignored and duplicates are kept.
     */
    public static void addPendingMessage(String processID, String sessionID) {
        synchronized (ReportProcessManager.class) {
            if ((processID == null) || (sessionID == null)) {
                return;
            }
            List sessionIDs = (List) pendingMessages.get(processID);
            if (sessionIDs == null) {
                sessionIDs = new ArrayList();
                sessionIDs.add(sessionID);
                pendingMessages.put(processID, sessionIDs);
            } else {
                ((ArrayList) sessionIDs).add(sessionID);
            }
        }
    }

    /**
     * True only when sessionID sits at index 0 of the process's list; false for null arguments, an
     * unknown process or an absent session.
     */
    public static boolean isFirstPendingMessage(String processID, String sessionID) {
        synchronized (ReportProcessManager.class) {
            boolean first = false;
            if ((processID == null) || (sessionID == null)) {
                return first;
            }
            List sessionIDs = (List) pendingMessages.get(processID);
            if (sessionIDs != null) {
                first = ((ArrayList) sessionIDs).indexOf(sessionID) == 0;
            }
            return first;
        }
    }

    /**
     * Removes only the first occurrence of sessionID; the list stays in the map even when it
     * becomes empty.
     */
    public static void removePendingMessage(String processID, String sessionID) {
        synchronized (ReportProcessManager.class) {
            if ((processID == null) || (sessionID == null)) {
                return;
            }
            List sessionIDs = (List) pendingMessages.get(processID);
            if (sessionIDs == null) {
                return;
            }
            ((ArrayList) sessionIDs).remove(sessionID);
        }
    }

}
