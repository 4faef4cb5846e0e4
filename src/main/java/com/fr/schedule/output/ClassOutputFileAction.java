package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;

import java.io.File;
import java.sql.Types;

/**
 * Hands every file of the output to a user class, an OutputFileAction made by its no-argument
 * constructor.
 */
public class ClassOutputFileAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_schedule_classaction";

    /**
     * The mapper stores the action in table fr_schedule_classaction, with id as the primary key
     * and className as a VARCHAR of up to 255 characters.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ClassOutputFileAction.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("className", Types.VARCHAR, "className", new ColumnSize(255), true)});

    private long id = -1;
    private String className;

    public ClassOutputFileAction() {
    }

    public ClassOutputFileAction(String className) {
        this.className = className;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public File[] getFilesToDealWith(File[] files) {
        // The action takes every file. A null input becomes an empty array, so callers can loop
        // over the result without a check.
        return files == null ? new File[0] : files;
    }

    public void doFileAction(File[] files) throws Exception {
        // className must be set before this runs; a null className throws NullPointerException
        // here.
        String name = className;
        // A trailing ".class" is cut off, so "com.x.MyAction.class" loads "com.x.MyAction".
        if (name.endsWith(".class")) {
            name = name.substring(0, name.length() - ".class".length());
        }
        // A new instance is made on every run through the no-argument constructor. A missing class
        // or constructor throws and fails the action.
        Object action = GeneralUtils.classForName(name).getDeclaredConstructor().newInstance();
        // The class must implement OutputFileAction, and any other class fails with a
        // ClassCastException that names it.
        if (!(action instanceof OutputFileAction)) {
            throw new ClassCastException(className + " is no " + OutputFileAction.class.getName());
        }
        ((OutputFileAction) action).doFileAction(files);
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("className", className);
        return jo;
    }

    public OutputFileAction analyzeJSON(JSONObject jo) {
        try {
            // When the JSON has an "id", the stored action is loaded so that saving updates it. If
            // no action has that id, a new one is made.
            ClassOutputFileAction action = null;
            if (jo.has("id")) {
                action = (ClassOutputFileAction) ScheduleContext.createDAOSession().load(ClassOutputFileAction.class, jo.getLong("id"));
            }
            if (action == null) {
                action = new ClassOutputFileAction();
            }
            // Any JSONException, such as one from reading id or className, is logged and gives
            // null, as the interface asks.
            action.setClassName(jo.getString("className"));
            return action;
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
            return null;
        }
    }

    public String getJsonTag() {
        return "classOutputFileAction";
    }

    public boolean equals(Object obj) {
        // Only className counts; the id is ignored, so a stored action equals a new one that names
        // the same class.
        return obj instanceof ClassOutputFileAction && ComparatorUtils.equals(className, ((ClassOutputFileAction) obj).className);
    }

    public int hashCode() {
        return className == null ? 0 : className.hashCode();
    }
}
