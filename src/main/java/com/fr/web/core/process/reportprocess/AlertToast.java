/*
 * Stores a process alert toast in table FR_PROCESS_ALERT_TOAST, keyed on its id column, and
 * reports its type as "process_alert". The constructors only pass their values to SystemToast.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.SystemToast;

/**
 * web客户端的报警提示
 */
public class AlertToast extends SystemToast {
    /**
     * Binds the class to its table using the inherited columnMappers, with "id" as the single key
     * column.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            AlertToast.class,
            new Table("FR_PROCESS_ALERT_TOAST"),
            AlertToast.columnMappers,
            new String[][] {{"id"}},
            null
    );

    public AlertToast(){};

    public AlertToast(long taskID, long receiverId, long right) {
        super(taskID, receiverId, right);
    }

    public AlertToast(long taskID, long receiverId, long right, String title, String content) {
        super(taskID, receiverId, right, title, content);
    }

    /**
     * 返回消息的类型
     *
     * @return 消息类型
     */
    @Override
    public String getType() {
        return "process_alert";
    }
}
