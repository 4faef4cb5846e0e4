/*
 * Provides the abstract base for tasks handled by a group of users (TaskUsers), leaving the
 * creation of task info and the completion step to subclasses. behavior first lets executeIn
 * decide whether the incoming transition lets the task run. It then calls execute, which runs
 * createTaskInfo at most once per instance, sets the executed flag and calls update. The users
 * object is stored in XML as a TaskUsers child whose class attribute names the implementation, and
 * in JSON under the "users" key; equals adds the users to the superclass comparison.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.process.pdl.user.TaskUsers;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 具有审批功能的task.
 * 子类可以实现createTaskInfo(ProcessExecutor executor, boolean isFirst)来扩展或实现自己的功能.
 */
public abstract class HumanTask extends AbstractTask {
    private TaskUsers users;

    /**
     * 设置Task处理人
     * @param users 用户组
     */
    public void setTaskUsers(TaskUsers users) {
        this.users = users;
    }

    /**
     * 获取Task处理人
     * @return 用户组
     */
    public TaskUsers getTaskUsers() {
        return this.users;
    }

    /**
     * 输入transition执行
     * @param executor 流程执行器
     * @param intransition 输入transition
     */
    @Override
    public void behavior(ProcessExecutor executor, TransitionImpl intransition) {
        if (!executeIn(executor, intransition)) {
            return;
        }
        // isFirst is true only when the incoming transition's source task name equals the
        // localized text for "Start"; a null transition supplies null as the name.
        execute(executor, ComparatorUtils.equals(Inter.getLocText("Start"), intransition != null ? intransition.getFromTaskName() : null));
    }

    public void execute(ProcessExecutor executor, boolean isFirst) {
        if (this.isExecuted()) {
            return;
        }

        // createTaskInfo runs before the flag is set, so if it throws, the task stays unexecuted
        // and update is not reached; update runs last so it sees executed as true.
        this.createTaskInfo(executor, isFirst);

        this.setExecuted(true);

        this.update();
    }


    /**
     * 根据任务所处的节点名称 把任务处理人数据推入数据库
     *
     * @param executor 流程执行器
     * @param isFirst 当前任务是否为当前流程的开始任务
     */
    public abstract void createTaskInfo(ProcessExecutor executor, boolean isFirst);

    /**
     * 当前Task节点完成
     */
    public abstract void continueTask();

    /**
     * 解析xml
     * @param reader xml读取.
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("TaskUsers")) {
                try {
                    // The concrete TaskUsers class is created reflectively with its no-argument
                    // constructor and then filled by the reader; on any of the three caught
                    // exceptions the error is logged and users keeps its previous value.
                    TaskUsers usersObject = (TaskUsers)GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
                    reader.readXMLObject(usersObject);
                    this.users = usersObject;

                } catch (InstantiationException e) {
                    FRContext.getLogger().error(e.getMessage(), e);

                } catch (IllegalAccessException e) {
                    FRContext.getLogger().error(e.getMessage(), e);

                } catch (ClassNotFoundException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 生成xml文档，用于节点关系的生成
     * @param writer xml输出
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.users != null) {
            this.users.writeXML(writer);
        }
    }

    /**
     * 解析JSON
     * @param jo JSON对象
     */
    @Override
    public void parseJSON(JSONObject jo) {
        super.parseJSON(jo);
        try{
            // Any exception while parsing users is dropped without logging, leaving users as it
            // was.
            if (jo.has("users")) {
                this.users = JSONUtils.parseTaskUsers(jo.getJSONObject("users"));
            }
        } catch(Exception exp) {
        }
    }

    /**
     * 生成JSON 文档
     * @return 节点的JSON存储对象
     */
    @Override
    public JSONObject createJSON() {
        JSONObject jo = super.createJSON();
        try{
            if (this.users != null) {
                jo.put("users", this.users.createJSON());
            }
        } catch(Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }        
        return jo;
    }

    /**
     * 判断两个对象是否相等
     * @param obj 比较对象
     * @return 相等返回true
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof HumanTask)) {
            return false;
        }
        if (!ComparatorUtils.equals(this.users, ((HumanTask)obj).users)) {
            return false;
        }
        return true;
    }

}
