/*
 * Holds the runtime state of one running process: its definition name, its variables in
 * TransmitParameters, the stack of parent task IDs for sub-processes, child executor IDs, stored
 * task IDs and the tasks now active. userStart sets up variables, saves the executor through
 * ProcessExecutorCache and runs the definition's start task. Tasks then call back into getTask,
 * addTask, removeTask and executeTransition. execute() rebuilds active tasks from Task4Database
 * rows when an executor is reloaded. end() tears down task records and then either hands control
 * back to a parent SubProTask or deletes the executor.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.process.dao.ProcessAccess;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.task.AbstractTask;
import com.fr.process.pdl.task.SubProTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.web.platform.TransmitParameters;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * 用于描述ProcessDefine的执行类
 * 用于存储任务的执行状态
 */
public class ProcessExecutor extends DaoObject {
    /**
     * Field keys shared with ProcessExecutorTableMapper, which maps these fields to columns of the
     * same names.
     */
    public static final String PROCESSNAME = "processname";
    public static final String TASKIDS = "taskids";
    public static final String PARAMETERS = "parameters";
    public static final String PARENTID = "parentid";

    private static DaoAccess daoAccess = null;
    private static ObjectTableMapper tableMapper = null;
    private String processname;//流程的名字

    private TransmitParameters parameters = new TransmitParameters();
    /**
     * Stack of parent IDs, pushed by addParentTaskId and popped at end(). getTask walks it from
     * the last entry to resolve tasks from enclosing definitions.
     */
    private LinkedList parentid = new LinkedList();
    private Set childrenids = new HashSet();
    /**
     * IDs are kept as strings; execute() and getCurrentTaskName parse each entry as a Long.
     */
    private Set taskids = new HashSet(); //process executor包含的任务的id
    /**
     * Insertion-ordered, so execute() performs restored tasks in the order their IDs were read.
     */
    private LinkedHashSet activetasks = new LinkedHashSet();

    public ProcessExecutor() {
    }

    public ProcessExecutor(String processname) {
        this.processname = processname;
    }


    public static DaoAccess getDaoAccess() {
        if (daoAccess == null) {
            daoAccess = new ProcessAccess();
        }
        return daoAccess;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            tableMapper = new ProcessExecutorTableMapper();
        }
        return tableMapper;
    }

    public void addParentTaskId(long id) {
        this.parentid.add(new Long(id));
    }

    public int getParentTaskLength() {
        return parentid.size();
    }

    public ProcessOB getProcessDefine() {
        try {
            return ProcessDefineCache.getInstance().getProcess(this.processname);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
            return null;
        }
    }

    public String getProcessname() {
        return this.processname;
    }

    public void setProcessname(String name) {
        this.processname = name;
    }

    //不需要用户输入的参数
    public Parameter[] getNoUserParameters() {
        // Collects stored parameters that the definition does not list as user parameters, and
        // also drops processStarter. They are gathered in a HashSet of Parameter objects, so their
        // order is not kept.
        Set set = getProcessDefine().getUserParameterNames();
        Set set2 = new HashSet();
        for (int i = 0, size = parameters.size(); i < size; i++) {
            String name = ((Parameter) parameters.get(i)).getName();
            if (!set.contains(name) && !name.equals("processStarter")) {
                set2.add(parameters.get(i));
            }
        }
        return (Parameter[]) set2.toArray(new Parameter[set2.size()]);
    }

    public void start() throws Exception {
        userStart(-1);
    }

    /**
     * 统一用于启动的方法
     */
    public void userStart(long userid) throws Exception {
        initScope(userid);
        Task task = (Task) getProcessDefine().getStart().clone4Exe();

        // For a new executor the ID may still be -1 here, and addChildren ignores negative IDs.
        if (getParentTaskLength() > 0) {
            addChildren(this.getId());
        }
        // save assigns the database ID through the cache before the start task runs, so tasks see
        // a persisted executor.
        this.save();
        performTask(task, null);
    }

    /**
     * 启动流程时需要定义好变量，并设置好处理的初始数据
     */
    private void initScope(long userid) {
        // A negative user ID sets up nothing unless it equals the super manager's ID. Since
        // start() passes -1, it initialises variables only when that ID is -1.
        if (userid < 0) {
            if (userid != UserControl.getInstance().getSuperManagerID()) {
                return;
            }
        }

        // Existing values win: processStarter and each defined parameter are added only when not
        // already present, so a pre-filled executor keeps its values.
        if (getVariableValue("processStarter") == null) {
            this.addVariable("processStarter", new Long(userid));
        }

        int plength = this.getProcessDefine().getParametersLength();
        for (int i = 0; i < plength; i++) {
            Parameter p = this.getProcessDefine().getParameter(i);
            if (this.getVariableValue(p.getName()) == null) {
                this.addVariable(p.getName(), p.getValue());
            }
        }
    }

    public void addVariable(String name, Object value) {
        boolean flag = false;
        //只有当name没出现过时,才添加
        for (int i = 0, size = parameters.size(); i < size; i++) {
            Parameter p = (Parameter) parameters.get(i);
            // Every parameter with a matching name gets the new value, because the loop does not
            // stop at the first match.
            if (p.getName().equals(name)) {
                flag = true;
                p.setValue(value);
            }
        }
        if (!flag) {
            parameters.add(new Parameter(name, value));
        }
    }

    public Object getVariableValue(String name) {
        for (int i = 0, size = parameters.size(); i < size; i++) {
            if (((Parameter) parameters.get(i)).getName().equals(name)) {
                return ((Parameter) parameters.get(i)).getValue();
            }
        }
        return null;
    }

    public Iterator getVariableNames() {
        Set set = new HashSet();
        for (int i = 0, size = parameters.size(); i < size; i++) {
            set.add(((Parameter) parameters.get(i)).getName());
        }
        return set.iterator();
    }

    public Parameter[] getParameters() {
        return parameters.toArray();
    }


    public void end() {
        // Each active task is removed before the TaskInfo rows are processed.
        for (Object o : activetasks) {
            AbstractTask at = (AbstractTask) o;
            at.remove();
        }
        //当完成处理的时候，清除与此ProcessExecutor相关的TaskInfo与TaskUser关系
        List list = TaskInfo.getDaoAccess().findByKey("processexecutorid", new Long(this.getId()));
        for (int i = 0, size = list.size(); i < size; i++) {
            TaskInfo ti = (TaskInfo) list.get(i);
            //有结束时间的表示这个任务已经正常结束，结束时间已写入
            if (ti.getEndTime() != null) {//正常结束的流程，只是删除了流程的id,反序列化processexecutor时需要这个关系。
                ti.setProcessexecutorid(-1);
                ti.update();
                continue;
            }
            //没结束时间的表示这个任务还在执行，因为流程异常结束，没有执行到任务的结束方法性为任务设置正常结束。
            List tlist = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(ti.getId()));
            // Unfinished tasks lose their TaskInfoUser links before their TaskInfo row is deleted.
            for (int j = 0, n = tlist.size(); j < n; j++) {
                TaskInfoUser tu = (TaskInfoUser) tlist.get(j);
                tu.remove();
            }
            ti.remove();
        }


        // A sub-process returns control to its parent: only SubProTask entries stay active, the
        // last parent ID is popped, the matching parent task continues with this executor's
        // variables, and this executor's own ID is dropped from its children. A top-level executor
        // instead clears its tasks and is deleted through the cache.
        if (getParentTaskLength() > 0) {
            LinkedHashSet set = new LinkedHashSet();
            for (Iterator iterator = activetasks.iterator(); iterator.hasNext();) {
                Object o = iterator.next();
                if (o instanceof SubProTask) {
                    set.add(o);
                }
            }
            this.activetasks = set;
            this.parentid.removeLast();
            activeSubProTask(this.processname, this.parameters.toArray());
            removeChildren(this.getId());
        } else {
            this.activetasks.clear();
            this.remove();
        }

        // Child executors still found in the cache are deleted, while their IDs remain in
        // childrenids.
        if (childrenids.size() > 0) {
            for (Iterator iterator = this.childrenids.iterator(); iterator.hasNext();) {
                Long l = (Long) iterator.next();
                ProcessExecutor pe = ProcessExecutorCache.getInstance().getProcessExecutorByID(l.longValue());
                if (pe != null) {
                    pe.remove();
                }
            }
        }
    }

    /**
     * Only the first SubProTask whose sub-process name matches is continued. Before that, the
     * executor's process name is switched to that task's parent process.
     */
    public void activeSubProTask(String subname, Parameter[] parameters) {
        for (Iterator iterator = this.activetasks.iterator(); iterator.hasNext();) {
            Object task = iterator.next();
            if (task instanceof SubProTask) {
                if (((SubProTask) task).getSubname().equals(subname)) {
                    setProcessname(((SubProTask) task).getParentname());
                    ((SubProTask) task).continueTask(this, parameters);
                    break;
                }
            }
        }
    }

    public Iterator getTaskIterator() {
        return taskids.iterator();
    }

    public void performTask(Task task, TransitionImpl transition) {
        task.behavior(this, transition);
    }

    /**
     * 执行某一个迁移
     *
     */
    public void executeTransition(TransitionImpl transition) {
        // The target task is resolved by name through getTask, so an already active task is reused
        // rather than cloned again.
        performTask(getTask(transition.getToTaskName()), transition);
    }

    // processexecutor的属性变化:children属性
    public void addChildren(long id) {
        if (id < 0) {
            return;
        }
        this.childrenids.add(new Long(id));
    }

    public void removeChildren(long id) {
        if (id < 0) {
            return;
        }
        this.childrenids.remove(new Long(id));
    }

    public boolean checkTaskUser(TransitionImpl transition) {
        return getTask(transition.getToTaskName()).checkUser(this);
    }

    //processexecutor的变化:task集合的变化
    /**
     * 该方法用于将一个task添加到ProcessExecutor中
     *
     */
    public void addTask(Task task) {
        try {
            // When the set does not already contain the task, a clone from clone4Exe is stored.
            // The ID goes into taskids even if cloning fails, and update persists the change.
            if (!activetasks.contains(task)) {
                activetasks.add(task.clone4Exe());
            }
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        }
        taskids.add(((AbstractTask) task).getID());
        this.update();

    }

    /**
     * 该方法用于在某个task的behavior方法中调用
     */

    public Task getTask(String name) {
        // Looks first for an active task of that name, then the task in this executor's own
        // definition, then the definitions of the parent IDs from last to first. A task found in a
        // definition is reset to not executed and cloned. Any exception, including a name found
        // nowhere, makes the method return null.
        Task task = this.getActiveTask(name);
        try {
            if (task != null) {
                //任务不能重复
                return task;
            } else {
                Task tk = this.getProcessDefine().getTask(name);
                if (tk != null) {
                    ((AbstractTask) tk).setExecuted(false);
                    return (Task) tk.clone4Exe();
                }
                for (int i = parentid.size() - 1; i >= 0; i--) {
                    String parent = parentid.get(i).toString();
                    ProcessOB po = (ProcessOB) ProcessDefineCache.getInstance().getProcessByID(Long.parseLong(parent));
                    tk = po.getTask(name);
                    if (tk != null) {
                        break;
                    }
                }
                // 任务完成状态控制
                ((AbstractTask) tk).setExecuted(false);
                return (Task) tk.clone4Exe();
            }

        } catch (Exception e) {
            return null;
        }
    }

    public boolean isActive(String name) {
        return this.getActiveTask(name) != null;
    }

    public Task getActiveTask(String name) {
        for (Iterator iterator = this.activetasks.iterator(); iterator.hasNext();) {
            Task task = (Task) iterator.next();
            if (task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    public int getActiveTaskNum() {
        return activetasks.size();
    }

    public void removeTask(Task task) {
        this.activetasks.remove(task);
        this.taskids.remove(((AbstractTask) task).getID());
        this.update();
    }

    /**
     * 主要用于流程的启动
     */
    public void execute() {
        // Runs on reload. An executor with no stored task IDs, or one whose tasks are already
        // active, is left alone.
        if (taskids.size() < 1) {
            return;
        }
        if (activetasks.size() > 0) {
            return;
        }

        // Unlike userStart, this adds its own ID to children only when there is more than one
        // parent ID.
        if (getParentTaskLength() > 1) {
            this.addChildren(this.getId());
        }

        Iterator taskIterator = taskids.iterator();
        while (taskIterator.hasNext()) {
            // Each stored ID is looked up in Task4Database. IDs with no row are skipped, and the
            // rest are rebuilt by toRealTask.
            Long id = new Long((String) taskIterator.next());
            List list = Task4Database.getDaoAccess().findByKey("id", id);
            if (list.size() > 0) {
                Task4Database t4d = (Task4Database) list.get(0);
                activetasks.add(toRealTask(t4d));
            }
        }

        for (Task task : (LinkedHashSet<Task>)activetasks) {
            performTask(task, null);
        }
    }

    /**
     * save and update both go through addProcessExecutor, which updates when the ID is above -1
     * and inserts otherwise.
     */
    public void save() {
        ProcessExecutorCache.getInstance().addProcessExecutor(this);
    }

    public void update() {
        ProcessExecutorCache.getInstance().addProcessExecutor(this);
    }

    public void remove() {
        ProcessExecutorCache.getInstance().removeProcessExecutor(this);
    }

    protected int hashCode4Properties() {
        return 0;
    }

    public boolean equals4Properties(Object obj) {
        return false;
    }

    public String getCurrentTaskName() {// 获得流程当前的最新任务名
        // Picks the largest numeric task ID, starting from 0. For {"12","40","7"} it queries ID 40
        // and returns that row's name; with no IDs it queries 0. Returns null when no row matches.
        long maxid = 0;
        for (String taskidString : (Set<String>)taskids) {
            long id = Long.parseLong(taskidString);
            if (id > maxid) {
                maxid = id;
            }
        }
        List list = Task4Database.getDaoAccess().findByKey("id", maxid + "");
        if (list.size() > 0) {
            return ((Task4Database) list.get(0)).getName();
        }
        return null;
    }


    public Task toRealTask(Task4Database t4d) {
        // The task is resolved by name and then given the stored row, its executed flag, and the
        // names of its executed incoming and outgoing transitions, so it resumes where it stopped.
        Task task = getTask(t4d.getName());
        AbstractTask abstractTask = (AbstractTask) task;
        abstractTask.setTask4Database(t4d);
        abstractTask.setExecuted(t4d.isExecuted());
        Set inSet = t4d.getExecutedInTransitions();
        for (Object anInSet : inSet) {
            String s = (String) anInSet;
            abstractTask.addExecutedInTransition(s);
        }
        Set outSet = t4d.getExecutedOutTransitions();
        for (Object anOutSet : outSet) {
            String s = (String) anOutSet;
            abstractTask.addExecutedOutTransition(s);
        }
        return task;
    }
}
