/*
 * Gathers shared string keys, size constants, task state and operation codes, alert types, time
 * unit letters and codes, millisecond spans and date patterns for the report process. It also
 * builds the toolbar buttons for a task. getOperations(taskId) looks up the task's current node
 * index through ProcessTaskImplDAO, falls back to -1 on failure, and passes that index to the Pass
 * and Report buttons.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.form.ui.ToolBarButton;
import com.fr.web.core.process.button.AddNote;
import com.fr.web.core.process.button.Back;
import com.fr.web.core.process.button.Pass;
import com.fr.web.core.process.button.Report;
import com.fr.web.core.process.button.StashTaskData;
import com.fr.web.core.process.button.ViewProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;

public class ProcessConstant {
    public static final String ID = "id";
    public static final String Task_ID = "taskId";
    public static final String NAME = "name";
    public static final String DESCRIBE = "describe";
    public static final String CREATOR_ID = "creatorId";
    public static final String CREATOR_NAME = "creatorName";
    public static final String CREATE_TIME = "createTime";
    public static final String DEPARTMENT = "department";

    public static final int TINY_LEN = 1;
    public static final int SMALL_LEN = 2;
    public static final int INT_LEN = 4;
    public static final int ID_LEN = 8;
    public static final int NAME_LEN = 50;
    public static final int SUB_LEN = 255;
    public static final int DESCRIBE_LEN = 1024;
    public static final int DATA_LEN = 10240;
    public static final int DATE_LEN = 10;

    public static final String ID_DELIMITER = "##";
    public static final String ROLE_DELIMITER = "_";

    //编辑中
    public static final int TASK_STATE_NONE = -1;
    //待报
    public static final int TASK_STATE_TO_REPORT = 0;
    //待查
    public static final int TASK_STATE_TO_CHECK = 1;
    //已通过
    public static final int TASK_STATE_PASSED = 2;
    //已退回
    public static final int TASK_STATE_SENT_BACK = 3;
    //已关闭
    public static final int TASK_STATE_CLOSED = 4;
    //过期
    public static final int TASK_STATE_OVERTIME = 5;

    //上报
    public static final int TASK_REPORT = 0;

    //审核
    public static final int TASK_CHECK = 1;

    //初次分配表单
    public static final int TASK_DISTRIBUTE = 2;

    //关闭任务
    public static final int TASK_CLOSE = 3;

    //仅查看
    public static final int TASK_VIEW = 4;

    //写批注
    public static final int WRITE_NOTE = 5;

    //查看审批流程
    public static final int WRITE_VIEW_TASK_PROCESS = 6;

    //暂存数据
    public static final int WRITE_STASH_DATA = 7;

    //审核通过
    public static final int WRITE_PASS = 8;

    //任务退回
    public static final int WRITE_SEND_BACK = 9;

    //数据上报
    public static final int WRITE_REPORT = 10;

    //权限的管理的信息
    public static final char AUTHORITY_ON = '1';
    /**
     * Contains no AUTHORITY_ON character, so no position in it is switched on.
     */
    public static final String EMPTY_AUTH = "00000000000";

    /**
     * Minute and month differ only by case ("m" and "M"), so comparisons against these letters
     * must be case-sensitive.
     */
    public static final String TIME_SECOND = "s";
    public static final String TIME_MINUTE = "m";
    public static final String TIME_HOUR = "h";
    public static final String TIME_DAY = "d";
    public static final String TIME_WEEK = "w";
    public static final String TIME_MONTH = "M";
    public static final String TIME_YEAR = "y";

    /**
     * start:周期检查
     */
    //当用户设置邮件提醒时, 该条信息进行邮件发送
    public static final int ALERT_TYPE_EMAIL = 0;
    //当用户设置Toast提醒时, 该条消息存库中, 为了方便客户端进行管理, 这里的消息只是发送给了某个用户, 并没有发送给某个角色组的人员.
    public static final int ALERT_TYPE_TOAST = 1;
    //管理员应当知道所有的信息, 因而全都进行发送.
    public static final int ALERT_TYPE_ALL = 2;
    /**
     * end:周期检查
     */


    public static final int TIME_TYPE_MIN = 0;
    public static final int TIME_TYPE_HOUR = 1;
    public static final int TIME_TYPE_DAY = 2;
    public static final int TIME_TYPE_WEEK = 3;
    public static final int TIME_TYPE_MON = 4;

    /**
     * The L suffix makes every product below a long; YEAR_MIL is 365 * 86,400,000 =
     * 31,536,000,000, well beyond the int range.
     */
    public static final long SECOND_MIL = 1000L;
    public static final long MINUTE_MIL = 60 * SECOND_MIL;
    public static final long HOUR_MIL = 60 * MINUTE_MIL;
    public static final long DAY_MIL = 24 * HOUR_MIL;
    public static final long WEEK_MIL = 7 * DAY_MIL;
    /**
     * Fixed spans, not calendar lengths: a month is always 30 days (2,592,000,000 ms) and a year
     * always 365 days.
     */
    public static final long MONTH_MIL = 30 * DAY_MIL;
    public static final long YEAR_MIL = 365 * DAY_MIL;

    public static final String LOCKED = "isLocked";
    public static final String SELF_CREATED = "isSelfCreate";
    public static final String TODO = "isTodo";

    /**
     * DF1 matches the startTime and endTime format shown in IssueControl's JSON example.
     */
    public static final String DF1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DF2 = "yyyy-MM-dd HH:mm";



    public static ToolBarButton[] getOperations(long taskId) {
        // Stays -1 when the lookup throws, including when findByID returns null and
        // getCurrentNodeIdx then throws a NullPointerException.
        int currentNodeIdx = -1;
        try {
            ProcessTask task = ProcessTaskImplDAO.getInstance().findByID(taskId);
            currentNodeIdx = task.getCurrentNodeIdx();
        } catch (Exception e) {
            // 找不到任务时使用默认节点-1
        }
        return getOperations(taskId, currentNodeIdx);
    }

    public static ToolBarButton[] getOperations(long taskId, int idx) {
        // Each array position matches an operation code: 5 WRITE_NOTE, 6 WRITE_VIEW_TASK_PROCESS,
        // 7 WRITE_STASH_DATA, 8 WRITE_PASS, 9 WRITE_SEND_BACK and 10 WRITE_REPORT. Codes 0 to 4
        // have no button, so indexing by them yields null.
        return new ToolBarButton[] {
                null,
                null,
                null,
                null,
                null,
                new AddNote(taskId),
                new ViewProcess(taskId),
                new StashTaskData(taskId),
                new Pass(taskId, idx),
                new Back(taskId),
                new Report(taskId, idx)
        };
    }

    /**
     * Selector codes from 0 to 2 for all tasks, completed tasks and tasks still to do.
     */
    public static final int GET_TASK_ALL = 0;

    public static final int GET_TASK_COMPLETED = 1;

    public static final int GET_TASK_TO_DO = 2;
}
