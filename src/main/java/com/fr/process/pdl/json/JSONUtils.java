package com.fr.process.pdl.json;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.task.AbstractTask;
import com.fr.process.pdl.task.EndTask;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.GroupTask;
import com.fr.process.pdl.task.JavaTask;
import com.fr.process.pdl.task.RouteTask;
import com.fr.process.pdl.task.StartTask;
import com.fr.process.pdl.task.SubProTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.user.ParameterUsers;
import com.fr.process.pdl.user.TaskUsers;

/**
 * Builds tasks and task users from the JSON the process designer sends.
 */
public class JSONUtils {

    /**
     * Only these classes can be built from JSON. A type is matched to their simple names ignoring
     * case, so two classes here must not share a name.
     */
    private static final Class[] TASK_CLASSES = {StartTask.class, EndTask.class, FormTask.class, SubProTask.class,
            RouteTask.class, JavaTask.class, GroupTask.class};

    private static final Class[] USERS_CLASSES = {ParameterUsers.class};

    private JSONUtils() {
    }

    /**
     * The task of the kind named by "type" (the class name in lower case, as AbstractTask.getType
     * writes it), read from the JSON.
     */
    public static Task parseTask(JSONObject jo) throws JSONException {
        String type = jo.getString("type");
        Class clazz = find(TASK_CLASSES, type);
        if (clazz == null) {
            throw new JSONException("Unknown task type: " + type);
        }
        // Every class listed must have a no-argument constructor and be an AbstractTask, or
        // creating or casting it fails.
        Task task = (Task) create(clazz);
        ((AbstractTask) task).parseJSON(jo);
        return task;
    }

    /**
     * The users of a task: the kind named by "type" (lower-case class name), a ParameterUsers
     * when it has none.
     */
    public static TaskUsers parseTaskUsers(JSONObject jo) throws Exception {
        // A missing "type" means ParameterUsers; an unknown one gives null and the exception
        // below.
        Class clazz = jo.has("type") ? find(USERS_CLASSES, jo.getString("type")) : ParameterUsers.class;
        if (clazz == null) {
            throw new JSONException("Unknown users type: " + jo.getString("type"));
        }
        TaskUsers users = (TaskUsers) create(clazz);
        users.parseJSON(jo);
        return users;
    }

    private static Class find(Class[] classes, String type) {
        for (int i = 0; i < classes.length; i++) {
            // Case is ignored: "formtask", "FormTask" and "FORMTASK" all find FormTask.
            if (classes[i].getSimpleName().equalsIgnoreCase(type)) {
                return classes[i];
            }
        }
        return null;
    }

    private static Object create(Class clazz) throws JSONException {
        try {
            // Any reflection failure is reported as a JSONException holding only the cause's
            // message. Examples are a missing or inaccessible no-argument constructor, an abstract
            // class, or a constructor that throws.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new JSONException("Can't create " + clazz.getName() + ": " + e.getMessage());
        }
    }
}
