/*
 * Defines a business process as a set of tasks linked by named transitions. It can be stored
 * through a shared DAO, written to and read from XML and JSON, and deployed as a scheduled job.
 * Parameters and their data table are not held per process: getSystem resolves a SystemOfProcesses
 * through SystemCache, keyed by the shared process name or by this name, and processes in the same
 * system share it. deployment marks back transitions, schedules the trigger, caches the definition
 * and inserts or updates the row. updateProperties moves cache entries, schedules, running
 * executors and TaskInfo rows over to a changed definition.
 */
package com.fr.process.pdl.processdefine;

import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.exception.NoStartTaskException;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processexecutor.SystemCache;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.process.pdl.task.AbstractTask;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.StartTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.process.pdl.user.ParameterUsers;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * 业务对象
 */
public class ProcessOB extends DaoObject implements XmlJSONTransform {
    public static final String XML_TAG = "ProcessOB";

    /**
     * Lazily created by getDaoAccess and getObjectTableMapper and then shared by every ProcessOB
     * instance.
     */
    private static DaoAccess daoAccess = null;
    private static ObjectTableMapper tableMapper = null;

    /**
     * Defaults used when the object is built directly; readXML instead falls back to 800 by 600
     * when the attributes are absent.
     */
    private int width = 1600;
    private int height = 1600;

    private ITrigger trigger;

    /**
     * The first character is the trigger type flag and the rest is the numeric id. writeXML builds
     * it from the trigger's prefix and id, and readXML restores it; removeTrigger and
     * createTrigger split it again, so the prefix must be exactly one character.
     */
    private String triggerId;//触发器类型标记加触发器id

    private String name;
    private String descript;
    private String imageData;

    /**
     * Insertion order matters: getStart, getToTaskName and equalsMainProper all depend on the
     * order in which tasks iterate.
     */
    private Set tasks = new LinkedHashSet();//用张set来模拟以图表表示一个业务的步骤

    private String shareProcessName;//共享业务的名称，相对当前业务就是别名了

    private String systemName;//数据表名

    /**
     * Resolved and cached on first use by getSystem; cleared by resetSystem.
     */
    private SystemOfProcesses system;//同属于一个数据表的业务梳理到一个Set中，单独记录，在实际开启业务实例的时候作参考数据.


    public ProcessOB() {
    }

    public ProcessOB(long id) {
        this.setId(id);
    }

    public ProcessOB(String name) {
        this.setName(name);
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ITrigger getTrigger() {
        return this.trigger;
    }

    public void setTrigger(ITrigger trigger) {
        this.trigger = trigger;
    }

    public void addTask(Task task) {
        tasks.add(task);
    }

    /**
     * Delegates to the shared system, so the first call may create and register a new system in
     * SystemCache as a side effect.
     */
    public int getParametersLength() {
        return this.getSystem().getParametersLength();
    }

    /**
     * Walks the system's parameter set in its iteration order until the counter reaches index. For
     * example, with three parameters, index 2 returns the third one iterated, while 3 or -1 fail
     * the range check and give null.
     */
    public Parameter getParameter(int index) {
        if (index >= 0 && index <= this.getParametersLength() - 1) {
            int i = 0;
            for (Parameter pm : (Set<Parameter>) this.getSystem().getParameters()) {
                if (index == i) {
                    return pm;
                } else {
                    i++;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan by name; the first match in set order wins, and null is returned when none
     * matches.
     */
    public Parameter getParameterByName(String paraname) {
        for (Parameter pm : (Set<Parameter>) this.getSystem().getParameters()) {
            if (ComparatorUtils.equals(pm.getName(), paraname)) {
                return pm;
            }
        }
        return null;
    }

    public void addParameter(Parameter parameter) {
        this.getSystem().addParameter(parameter);
    }

    /**
     * getSystem() in the loop header runs before the body, so systemName is already filled in when
     * it is stamped onto each multi-field parameter as its process name.
     */
    public Set getAllMultiFieldPara() {
        Set multiPara = new HashSet();
        for (Parameter parameter : (Set<Parameter>) this.getSystem().getParameters()) {
            if (parameter instanceof MultiFieldParameter) {
                multiPara.add(parameter);
                ((MultiFieldParameter) parameter).setProcessName(this.systemName);//设置业务名称
            }
        }
        return multiPara;
    }

    /**
     * Collects only the names of multi-field parameters; ordinary parameters are skipped.
     */
    public Set getAllMultiFieldParaName() {
        Set multiParaName = new HashSet();
        for (Parameter parameter : (Set<Parameter>) this.getSystem().getParameters()) {
            if (parameter instanceof MultiFieldParameter) {
                multiParaName.add(((MultiFieldParameter) parameter).getName());
            }
        }
        return multiParaName;
    }

    public void removeTask(Task task) {
        tasks.remove(task);
    }

    /**
     * Builds a mapper that stores Parameter objects in the system's own table. The keys of
     * parasFieldDataType become column names, and its values give the java.sql.Types codes.
     */
    public ObjectTableMapper getTableMapperFromParas(HashMap parasFieldDataType) {
        ObjectTableMapper parametersTableMapper = new ObjectTableMapper();
        parametersTableMapper.setObjectClass(Parameter.class);
        parametersTableMapper.setTable(createTable());
        parametersTableMapper.setFieldColumnMappers(generateFieldColumnMapper(parasFieldDataType));

        return parametersTableMapper;
    }

    /**
     * Example: a system named Leave gives the table FR_T_Leave, so processes sharing a system also
     * share the table.
     */
    private Table createTable() {
        return new Table("FR_T_" + this.getSystem().getSystemName());//表名由系统名生成
    }

    /**
     * The array has two extra slots: index 0 holds the primary key and the last index holds
     * nextTask. For example, two parameters give a length of 4, with the parameters at 1 and 2 and
     * nextTask at 3.
     */
    private FieldColumnMapper[] generateFieldColumnMapper(HashMap parasFieldDataType) { //获取参数和数据类型的映射
        FieldColumnMapper[] parametersFieldColumnMapper = new FieldColumnMapper[parasFieldDataType.size() + 2];

        // FR_SYSTEM_ID is the key column, which is why getParaNames and getAllParaNames filter
        // that name out.
        parametersFieldColumnMapper[0] = new PrimaryKeyFCMapper("FR_SYSTEM_ID", Types.INTEGER, new ColumnSize(20), false, false);

        int i = 1;
        for (Object key1 : parasFieldDataType.keySet()) {
            String k1 = key1.toString();

            // Each map value must be text that parses as an int type code; anything else throws
            // NumberFormatException out of getTableMapperFromParas.
            parametersFieldColumnMapper[i] = new CommonFieldColumnMapper(k1, Integer.parseInt(parasFieldDataType.get(k1).toString()), new ColumnSize(10000), true);
            i++;
        }

        // After the loop, i equals size + 1, which is the last slot of the array.
        parametersFieldColumnMapper[i] = new CommonFieldColumnMapper("nextTask", Types.VARCHAR, new ColumnSize(255), true);

        return parametersFieldColumnMapper;
    }


    /**
     * Schedules ProcessJob under a job whose name and group both equal the process name, with the
     * process name in the job data. With no trigger it does nothing, and scheduler errors are
     * logged rather than thrown.
     */
    public void generateScheduleTask() {
        if (this.trigger == null) {
            return;
        }
        // A negative id means the trigger was never stored, so it is saved first to obtain the id
        // that writeXML later embeds in triggerId.
        if (this.trigger.getId() < 0) {
            long triggerId = ScheduleContext.createDAOSession().save(this.getTrigger());
            this.trigger.setId(triggerId);
        }
        JobDetail jobDetail = new JobDetail(
                this.getName(),
                this.getName(),
                ProcessJob.class);
        jobDetail.getJobDataMap().put("ProcessName", this.getName());
        Trigger sTrigger = this.trigger.createTrigger();
        sTrigger.setJobName(jobDetail.getName());
        sTrigger.setJobGroup(jobDetail.getGroup());
        try {
            Scheduler scheduler = ScheduleContext.getScheduler();
            // If the job already has a trigger, the first one is replaced by the new trigger, so
            // redeploying does not add a second schedule; otherwise the job is scheduled fresh.
            Trigger[] oldTriggers = scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
            if (oldTriggers.length > 0) {
                scheduler.rescheduleJob(oldTriggers[0].getName(), oldTriggers[0].getGroup(), sTrigger);
            } else {
                scheduler.scheduleJob(jobDetail, sTrigger);
            }

        } catch (SchedulerException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Deletes the job by the current name in both name and group, matching generateScheduleTask,
     * so it must run while the name still equals the one the job was scheduled under.
     */
    public void removeScheduleTask() {
        Scheduler scheduler = ScheduleContext.getScheduler();
        try {
            scheduler.deleteJob(this.getName(), this.getName());
        } catch (SchedulerException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Clears the schedule, the stored trigger and the cached definition before deleting the
     * process row itself.
     */
    @Override
    public void remove() {
        this.removeTriggerAndFile();
        getDaoAccess().removeByID(this.getId());
    }

    /**
     * The schedule and trigger are only touched when a trigger object or a stored triggerId
     * exists. Cache removal failures are logged so that remove still deletes the row.
     */
    public void removeTriggerAndFile() {
        if (this.trigger != null || StringUtils.isNotEmpty(this.triggerId)) {
            removeScheduleTask();
            removeTrigger();
        }
        try {
            ProcessDefineCache.getInstance().removeProcess(this.getName());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Prefers the stored triggerId, which is what exists after readXML. For example, a value of
     * 512 gives flag 5, whose factory-made trigger supplies the class, and id 12. Without a
     * triggerId it uses the live trigger's class and id.
     */
    private void removeTrigger() {
        Class triggerClass = null;
        long triggerId = -1;
        if (StringUtils.isNotEmpty(this.triggerId)) {//需要从数据库中删除
            // 第一位是触发器类型标记，其余是触发器id
            int iTriggerFlag = new Integer(this.triggerId.substring(0, 1));
            ITrigger ITrigger = TriggerFactory.createTrigger(iTriggerFlag);
            triggerId = new Long(this.triggerId.substring(1));
            triggerClass = ITrigger.getClass();
        } else {
            triggerClass = this.trigger.getClass();
            triggerId = this.trigger.getId();
        }
        ScheduleContext.createDAOSession().deleteByPrimaryKey(triggerClass, triggerId);
    }

    /**
     * 执行业务对象的存储操作
     */
    @Override
    public void save() {
        // The DAO returns the new primary key, which replaces the current id so that later
        // deployments take the update path.
        long processid = getDaoAccess().save(this);
        this.setId(processid);
    }

    @Override
    public void update() {
        // A negative id marks an unsaved object; the update is skipped and logged instead of being
        // sent to the DAO.
        if (this.getId() < 0) {
            FRContext.getLogger().log(Level.INFO, "Need ID to update!");
            return;
        }
        getDaoAccess().update(this);
    }

    /**
     * Lazy initialisation shared by all instances, with ProcessOB.class as the mapped type.
     */
    public static DaoAccess getDaoAccess() {
        if (daoAccess == null) {
            daoAccess = new DaoAccess(ProcessOB.class);
        }
        return daoAccess;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            tableMapper = new ProcessOBTableMapper();
        }
        return tableMapper;
    }

    /**
     * Linear search by task name; returns the first match in insertion order, or null.
     */
    public Task getTask(String taskname) {
        for (Object t : tasks) {
            if (ComparatorUtils.equals(((Task) t).getName(), taskname)) {
                return (Task) t;
            }
        }
        return null;
    }

    /**
     * 获取指向某个任务的transition
     *
     * @param task 任务
     * @return 指向该任务的transition集合
     */
    public Set getInTransitions(Task task) {
        // Scans the out transitions of every task, including the task itself, and keeps those
        // whose target name equals this task's name; back transitions are included.
        String taskname = task.getName();
        Set sTrans = new HashSet();
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task tempTask = iterator.next();
            for (TransitionImpl transn : (Set<TransitionImpl>) tempTask.getOutTransitions()) {
                if (ComparatorUtils.equals(taskname, transn.getToTaskName())) {
                    sTrans.add(transn);
                }
            }
        }
        return sTrans;
    }

    /**
     * 此处可以做个缓存
     *
     * @param transitionName 转移名
     * @return 转移指向的任务名，找不到时为null
     */
    public String getToTaskName(String transitionName) {
        // Returns the target of the first transition with this name in task and transition
        // iteration order, so duplicate transition names resolve to whichever is met first.
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task tempTask = iterator.next();
            for (TransitionImpl transn : (Set<TransitionImpl>) tempTask.getOutTransitions()) {
                if (ComparatorUtils.equals(transitionName, transn.getName())) {
                    return transn.getToTaskName();
                }
            }
        }
        return null;
    }

    /**
     * 从前往后递推循环分支
     */
    private void calBack() {
        // getStart throws NoStartTaskException when no StartTask exists, which aborts deployment
        // before anything is scheduled or saved.
        Task t = this.getStart();
        this.calculatorBackTransition(t);
    }

    /**
     * Depth-first walk from the start task that builds parent links as it goes. For example, with
     * Start→A→B and B→A, A gets parent Start and B gets parent A; then for B→A the walk B, A finds
     * A, so that transition is flagged as back and recursion stops there.
     */
    private void calculatorBackTransition(Task pTask) {
        Set outTrans = pTask.getOutTransitions();
        Iterator iterator = outTrans.iterator();
        while (iterator.hasNext()) {
            TransitionImpl tempTrans = (TransitionImpl) iterator.next();
            Task nextTask = this.getTask(tempTrans.getToTaskName());
            if (this.isAncestor(pTask, nextTask)) {
                tempTrans.setBack(true);
            } else {
                // A task reached again through a different branch has its parent overwritten and
                // is walked again from that branch.
                nextTask.setParent(pTask);
                this.calculatorBackTransition(nextTask);
            }
        }
    }

    /**
     * Returns the cached system if one exists. Otherwise it looks up the system name for the
     * shared process name, or for this name when none is set, and records systemName as a side
     * effect.
     */
    public SystemOfProcesses getSystem() {
        if (this.system != null) {
            return this.system;
        }

        //shareProcessName有可能和name相同
        if (StringUtils.isNotEmpty(shareProcessName)) {
            this.systemName = SystemCache.getOrCreateSystemName(shareProcessName);
            this.system = SystemCache.getSystem(systemName);
        } else {
            this.systemName = SystemCache.getOrCreateSystemName(this.getName());
            this.system = SystemCache.getSystem(systemName);
        }

        // When the cache has no such system, a new one is created with this process as its first
        // member and registered. A failed registration is only logged, and the unregistered system
        // is still returned and kept.
        if (this.system == null) {
            this.system = new SystemOfProcesses(systemName);
            system.addProcess(this.name);

            try {
                SystemCache.addSystemOfProcesses(system);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return this.system;
    }

    /**
     * Forces the next getSystem call to resolve the system again, for example after
     * shareProcessName has changed.
     */
    public void resetSystem() {
        this.system = null;
    }

    private boolean isAncestor(Task ancestor, Task me) {
        // The walk starts at the ancestor itself, so a transition from a task back to itself is
        // treated as a back transition by this check.
        Task node = ancestor;
        while (node != null) {
            if (me == node) {
                return true;
            }
            node = node.getParent();
        }
        return false;
    }

    /**
     * Returns the first StartTask in insertion order; a process without one throws
     * NoStartTaskException.
     */
    public Task getStart() {
        for (Object task : tasks) {
            if (task instanceof StartTask) {
                return (Task) task;
            }
        }
        throw new NoStartTaskException();
    }

    /**
     * Follows only the first out transition of the first StartTask that has one. It returns null
     * when no such transition exists or when its target name matches no task.
     */
    public Task getFirstTaskWithoutStart() {
        for (Object task : tasks) {
            if (task instanceof StartTask) {
                Iterator iterator =
                        ((Task) task).getOutTransitions().iterator();
                if (iterator.hasNext()) {
                    return getTask(((TransitionImpl) iterator
                            .next()).getToTaskName());
                }
            }
        }
        return null;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newname) {
        this.name = newname;
    }

    /**
     * Only form tasks whose users come from a parameter contribute, each adding that parameter's
     * name.
     */
    public Set getUserParameterNames() {
        Set paras = new HashSet();
        for (Object t : tasks) {
            if (t instanceof FormTask) {
                if ((((FormTask) t).getTaskUsers()) instanceof ParameterUsers) {
                    paras.add(((ParameterUsers) (((FormTask) t).getTaskUsers())).getParaname());
                }
            }
        }
        return paras;
    }

    /**
     * 使用reportpath就可以定位到被修改过后的参数了，不去关注具体哪个字段修改了
     *
     * @param reportpath 模板路径
     * @return 使用该模板的任务的所有转移名
     */
    public Set getTransitionNames(String reportpath) {
        // Collects the out transition names of every form task bound to the given report path.
        Set paras = new HashSet();
        for (Object t : tasks) {
            if (t instanceof FormTask) {
                if (ComparatorUtils.equals(((FormTask) t).getReportName(), reportpath)) {
                    for (TransitionImpl trans : (Set<TransitionImpl>) ((FormTask) t).getOutTransitions()) {
                        paras.add(trans.getName());
                    }
                }
            }
        }
        return paras;
    }

    /**
     * 模板是否被用过
     *
     * @param reportpath 模板路径
     * @return 有任务使用该模板时为true
     */
    public boolean hasBook(String reportpath) {
        // True as soon as any form task's report name equals reportpath.
        for (Object t : tasks) {
            if (t instanceof FormTask) {
                if (ComparatorUtils.equals(((FormTask) t).getReportName(), reportpath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Excludes FR_SYSTEM_ID, the primary key column added by generateFieldColumnMapper, so only
     * user parameters are listed.
     */
    public Set getParaNames() {
        Set parameters = new HashSet();
        for (Parameter pm : (Set<Parameter>) this.getSystem().getParameters()) {
            String parameterName = pm.getName();
            if (!ComparatorUtils.equals("FR_SYSTEM_ID", parameterName)) {
                parameters.add(parameterName);
            }
        }
        return parameters;
    }

    /**
     * 多字段的情况将字段也添加进去
     *
     * @return 所有参数名和多字段参数的字段名
     */
    public Set getAllParaNames() {
        // A multi-field parameter adds all of its field names plus its own name. Field names are
        // not filtered against FR_SYSTEM_ID; only parameter names are.
        Set parameters = new HashSet();
        for (Parameter pm : (Set<Parameter>) this.getSystem().getParameters()) {
            if (pm instanceof MultiFieldParameter) {
                parameters.addAll(((MultiFieldParameter) pm).getAllFiledName());
            }
            String parameterName = pm.getName();
            if (!ComparatorUtils.equals("FR_SYSTEM_ID", parameterName)) {
                parameters.add(parameterName);
            }
        }
        return parameters;
    }

    /**
     * The iterator is over the live set, so removing through it changes this process.
     */
    public Iterator getTaskIterator() {
        return this.tasks.iterator();
    }

    /**
     * 部署但没有启动,如果已存在了,实际就更新
     *
     * @return 业务id
     * @throws Exception
     */
    public long deployment() throws Exception {
        //给所有的推移设置回转
        this.calBack();

        // The trigger is stored (and its job scheduled) first, so the definition written here names its id.
        generateScheduleTask();
        // Back flags set by calBack are in place before the definition is cached and stored, so
        // both copies carry them.
        ProcessDefineCache.getInstance().addProcessOB(this);
        // Ids from 0 up are treated as existing rows and updated, while -1 or below triggers an
        // insert whose new id is then returned.
        if (this.getId() > -1) {
            this.update();
        } else {//实际上就是insert操作
            this.save();
        }

        return this.getId();
    }

    /**
     * 开启一个工作流实例，归属为指定系统用户
     *
     * @param belongto 实际系统用户id
     * @return processexecutor
     * @throws Exception Exception
     */
    public ProcessExecutor startInstance(long belongto) throws Exception {
        // The executor is bound to the process by name, so it uses whatever definition is
        // registered under that name.
        ProcessExecutor processexecutor = new ProcessExecutor(this.getName());
        processexecutor.userStart(belongto);
        return processexecutor;
    }

    /**
     * write the object to xml
     *
     * @param writer xml Writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the attributes, the optional children and then the tasks. Writing also recomputes
        // triggerId from the live trigger, so a saved trigger's id reaches the XML.
        writer.startTAG(XML_TAG).attr("name", getName()).attr("descript", getDescript()).attr("width", this.width)
                .attr("height", this.height); //标签详情

        if (this.trigger != null) {
            this.triggerId = new StringBuffer().append(this.trigger.getITriggerIdPrefix()).append(this.trigger.getId()).toString();
            writer.startTAG("TriggerID").textNode(this.triggerId).end();
        }

        //保存背景
        if (StringUtils.isNotEmpty(this.imageData)) {
            writer.startTAG("ImageData").textNode(this.imageData).end();
        }

        // systemName is always written, taken from the shared name when one exists;
        // getOrCreateSystemName may create the mapping during writing.
        if (StringUtils.isNotEmpty(this.getShareProcessName())) {
            writer.startTAG("processName").textNode(this.getShareProcessName()).end();
            writer.startTAG("systemName").textNode(SystemCache.getOrCreateSystemName(this.getShareProcessName())).end();//用来进行数据表的查询
        } else {
            writer.startTAG("systemName").textNode(SystemCache.getOrCreateSystemName(this.getName())).end();//用来进行数据表的查询
        }

        ProcessIOUtils.writeSetTasks(tasks, writer);
        writer.end();
    }

    /**
     * Reads the xml.
     *
     * @param reader an XMLReader
     */
    public void readXML(XMLableReader reader) {
        // Called for the element's attributes and for each child node; the name defaults to
        // Process when it is absent.
        if (reader.isAttr()) {
            setName(reader.getAttrAsString("name", "Process"));
            setDescript(reader.getAttrAsString("descript", null));
            setHeight(reader.getAttrAsInt("height", 600));
            setWidth(reader.getAttrAsInt("width", 800));
        }

        // Only triggerId is restored here, not the trigger object; createJSON loads the trigger
        // lazily from triggerId when it is needed.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (ComparatorUtils.equals(tag, "TriggerID")) {
                this.triggerId = reader.getElementValue();
            } else if (ComparatorUtils.equals(tag, "Tasks")) {
                this.tasks = ProcessIOUtils.readSetTasks(reader);
            } else if (ComparatorUtils.equals(tag, "processName")) {
                this.setShareProcessName(reader.getElementValue());
            } else if (ComparatorUtils.equals(tag, "systemName")) {
                this.setSystemName(reader.getElementValue());
            } else if (ComparatorUtils.equals(tag, "ImageData")) {//保存业务流程图背景
                this.setImageData(reader.getElementValue());
            }
        }
    }

    /**
     * A single try wraps every key, so the first failure is logged and skips all later keys while
     * earlier ones stay applied.
     */
    public void parseJSON(JSONObject jo) {
        try {
            if (jo.has("id")) {
                this.setId(jo.getLong("id"));
            }
            if (jo.has("name")) {
                this.setName(jo.getString("name"));
            }
            if (jo.has("descript")) {
                this.setDescript(jo.getString("descript"));
            }
            if (jo.has("width")) {
                this.setWidth(jo.getInt("width"));
            }
            if (jo.has("height")) {
                this.setHeight(jo.getInt("height"));
            }
            if (jo.has("trigger")) {
                this.trigger = parseITrigger(jo.getJSONObject("trigger"));
            }
            // Parsed tasks are added to the existing set, not substituted for it, so parsing into
            // a non-empty object merges task sets.
            if (jo.has("tasks")) {
                JSONArray tasksJA = jo.getJSONArray("tasks");
                int len = tasksJA.length();
                for (int i = 0; i < len; i++) {
                    Task t = JSONUtils.parseTask(tasksJA.getJSONObject(i));
                    this.tasks.add(t);//注意这里仅解析task
                }
            }
            // shareProcessName is read before parameters so that getSystem below resolves the
            // shared system, unless a system was already cached on this object.
            if (jo.has("shareProcessName")) {
                this.setShareProcessName(jo.getString("shareProcessName"));
            }
            // The parameter set is assigned to the system itself, so every process sharing that
            // system sees the new parameters.
            if (jo.has("parameters")) {
                TransmitParameters paras = TransmitParameters.parseJSON(jo.getJSONArray("parameters"));
                this.getSystem().setParameters(new HashSet(Arrays.asList(paras.toArray())));
            }
            if (jo.has("imageData")) {
                this.setImageData(jo.getString("imageData"));
            }


        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 从JSON解析出触发器，非xml和数据库得方式
     *
     * @param triggerJO 触发器的JSON配置
     * @return 触发器，解析失败时为null
     */
    private ITrigger parseITrigger(JSONObject triggerJO) {
        // The recurrenceType key picks the trigger type from the factory, which then reads the
        // rest of the JSON; a missing key gives null after logging.
        ITrigger trigger = null;
        try {
            trigger = TriggerFactory.createTriggerByName(triggerJO.getString("recurrenceType")).analyzeJSON(triggerJO);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return trigger;
    }

    /**
     * 删除周期设置
     */
    private void removeAllTrigger() {
        // Unschedules and deletes the trigger only when one is known.
        if (this.trigger != null || StringUtils.isNotEmpty(this.triggerId)) {
            this.removeScheduleTask();
            this.removeTrigger();
        }
        // Both references are cleared so later writeXML and createJSON calls emit no trigger.
        this.trigger = null;
        this.triggerId = null;
    }
    
    private void createTrigger(){
        // Without a stored triggerId there is nothing to load and the current trigger is left as
        // is.
        if (StringUtils.isEmpty(this.triggerId)) return;
        //获取triggerflag，如果持有对象仍为空，从数据库读取触发器
        int iTriggerFlag = Integer.parseInt(this.triggerId.substring(0, 1));
        long tid = Long.parseLong(this.triggerId.substring(1));
        ITrigger ITrigger = TriggerFactory.createTrigger(iTriggerFlag);
        this.trigger = (ITrigger) ScheduleContext.createDAOSession().load(ITrigger.getClass(), tid);       
    }

    public JSONObject createJSON() {
        JSONObject jo = new JSONObject();
        try {
            // An id of 0 or below is omitted, so an unsaved object produces JSON without an id.
            if (this.getId() > 0) {
                jo.put("id", this.getId());
            }
            jo.put("name", this.getName());
            jo.put("width", this.getWidth());
            jo.put("height", this.getHeight());
            if (StringUtils.isNotEmpty(this.descript)) {
                jo.put("descript", this.descript);
            }
            // After readXML only triggerId is set, so the trigger is loaded from the schedule
            // store here before it is serialised.
            if (StringUtils.isNotEmpty(this.triggerId)
                    && this.trigger == null) {
                this.createTrigger();
            }
            if (this.trigger != null) {// 触发器
                jo.put("trigger", this.trigger.createJSONConfig());
            }
            if (StringUtils.isNotEmpty(this.imageData)) {// 业务图形
                jo.put("imageData", this.imageData);
            }
            // getParametersLength sizes the array, and the parameters come from the shared system,
            // not from this object.
            if (this.getParametersLength() > 0) { // 参数列表
                TransmitParameters paras = new TransmitParameters((Parameter[]) this.getSystem().getParameters().toArray(new Parameter[this.getParametersLength()]));
                jo.put("parameters", paras.createJSON());
            }
            if (this.tasks.size() > 0) {
                JSONArray ja = new JSONArray();
                for (Object t : this.tasks) {
                    // A task whose JSON fails is logged and left out, so the rest still appear in
                    // the array.
                    try {
                        ja.put(((Task) t).createJSON());
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
                jo.put("tasks", ja);
            }
            if (StringUtils.isNotEmpty(this.getShareProcessName())) {
                jo.put("shareProcessName", this.getShareProcessName());
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }


    /**
     * Compares width, height, name, trigger, systemName and tasks; descript, imageData and
     * shareProcessName do not affect equality.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj != null
                && obj instanceof ProcessOB
                && this.width == ((ProcessOB) obj).width
                && this.height == ((ProcessOB) obj).height
                && ComparatorUtils.equals(this.name, ((ProcessOB) obj).name)
                && ComparatorUtils.equals(this.trigger, ((ProcessOB) obj).trigger)
                && ComparatorUtils.equals(this.getSystemName(), ((ProcessOB) obj).getSystemName())
                && ComparatorUtils.equals(this.tasks, ((ProcessOB) obj).tasks));
    }

    /**
     * Compares tasks pairwise in iteration order using the task-level check, then name, trigger
     * and task count; layout size and description are ignored.
     */
    public boolean equalsMainProper(Object obj) {//更新时忽略个别属性需要
        if (this.tasks.size() > 0) {
            Iterator i = this.tasks.iterator();
            Iterator i2 = ((ProcessOB) obj).tasks.iterator();
            //按顺序逐个比较任务
            while (i.hasNext() && i2.hasNext()) {
                if (!((Task) i.next()).equalsMainProper(i2.next())) {
                    return false;
                }
            }
        }
        return (obj != null
                && obj instanceof ProcessOB
                && ComparatorUtils.equals(this.name, ((ProcessOB) obj).name)
                && ComparatorUtils.equals(this.trigger, ((ProcessOB) obj).trigger)
                && this.tasks.size() == ((ProcessOB) obj).tasks.size()
        );
    }

    /**
     * 更新业务属性
     *
     * @param newprocess 新的业务定义
     */
    public void updateProperties(ProcessOB newprocess) throws Exception {
        // When only minor properties changed, the new definition simply replaces the cached one
        // and nothing else is touched.
        if (this.equalsMainProper(newprocess)) {
            ProcessDefineCache.getInstance().addProcessOB(newprocess);
            return;
        }
        ProcessDefineCache.getInstance().removeProcess(this.name);
        ProcessDefineCache.getInstance().addProcessOB(newprocess);

        boolean dealtrigger = false;
        // A changed trigger removes the old job and stored trigger while this object still has the
        // old name, then schedules the new one under the new name.
        if (!ComparatorUtils.equals(this.trigger, newprocess.trigger)) {
            removeAllTrigger();
            newprocess.generateScheduleTask();
            dealtrigger = true;
        }

        List allexes = null;
        // Running executors and their TaskInfo rows store the process name, so each is renamed,
        // persisted and put back in the executor cache.
        if (!ComparatorUtils.equals(this.name, newprocess.getName())) {//name有更新，需要找出所有running的实例更新相应得name

            allexes = ProcessExecutorCache.getInstance().getProcessExecutorByName(this.name);
            int len = allexes.size();
            for (int i = 0; i < len; i++) {
                ProcessExecutor pe = (ProcessExecutor) allexes.get(i);
                pe.setProcessname(newprocess.getName());
                pe.update();
                ProcessExecutorCache.getInstance().addProcessExecutor(pe);
                //同步更新taskinfo表中的name
                List taskinfolist = TaskInfo.getDaoAccess().findByKey("processexecutorid", new Long(pe.getId()));
                int taskinfoLen = taskinfolist.size();
                for (int j = 0; j < taskinfoLen; j++) {
                    TaskInfo ti = (TaskInfo) taskinfolist.get(j);
                    ti.setProcessName(newprocess.getName());
                    ti.update();
                }
            }
            // The job is keyed by process name, so a rename without a trigger change still
            // requires rescheduling under the new name.
            if (!dealtrigger) {//name变更但周期未处理过时，重新生成定时任务
                removeAllTrigger();
                newprocess.generateScheduleTask();
            }
        }
        // With no tasks on either side there are no task names to carry over.
        if (this.tasks.size() == 0 || newprocess.tasks.size() == 0) {
            return;
        }
        if (this.tasks.size() > 0) {
            dealWithTask(newprocess, allexes);
        }
    }

    /**
     * 更新所有未处理完的任务的名称
     *
     * @param newprocess 新的业务定义
     * @param allexes 业务实例列表，为null时按新业务名查找
     */
    private void dealWithTask(ProcessOB newprocess, List allexes) {
        // For each new task that records an old name, renames the matching TaskInfo rows and any
        // active task, together with its database record, in every executor. When no executor list
        // was passed, executors are looked up by the new process name.
        Iterator i2 = newprocess.tasks.iterator();
        while (i2.hasNext()) {
            AbstractTask newtask = (AbstractTask) i2.next();
            String oldtname = newtask.getOldName();
            if (StringUtils.isNotEmpty(oldtname)) {
                if (allexes == null) {
                    allexes = ProcessExecutorCache.getInstance().getProcessExecutorByName(newprocess.getName());
                }
                // The map keeps the old task name and gets each executor's id written over the
                // same key on every pass, so each query is limited to one executor.
                Map findcondition = new HashMap();
                findcondition.put("name", oldtname);
                HashMap eid = null;
                int len = allexes.size();
                for (int m = 0; m < len; m++) {
                    ProcessExecutor temppe = (ProcessExecutor) allexes.get(m);
                    eid = new HashMap();
                    eid.put("processexecutorid", new Long(temppe.getId()));
                    findcondition.putAll(eid);
                    List taskinfolist = TaskInfo.getDaoAccess().findByMap(findcondition);
                    int diffTaskLen = taskinfolist.size();
                    for (int j = 0; j < diffTaskLen; j++) {
                        TaskInfo ti = (TaskInfo) taskinfolist.get(j);
                        ti.setName(newtask.getName());
                        ti.update();
                    }
                    // Only executors that currently hold the task as active have their in-memory
                    // task and its stored record renamed.
                    if (temppe.getActiveTask(oldtname) != null) {
                        AbstractTask at = (AbstractTask) temppe.getActiveTask(oldtname);
                        at.setName(newtask.getName());
                        Task4Database t4db = at.getTask4Database();
                        t4db.setName(newtask.getName());
                        t4db.update();
                    }
                }
            }
        }
    }

    /**
     * The DAO hash is based only on the name, so setting the name before storing or comparing is
     * required; a null name throws here.
     */
    @Override
    protected int hashCode4Properties() {
        return this.getName().hashCode();
    }

    /**
     * Matches the hash above: two processes are the same to the DAO when their names are equal.
     */
    @Override
    public boolean equals4Properties(Object obj) {
        return ComparatorUtils.equals(this.getName(), ((ProcessOB) obj).getName());
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getShareProcessName() {
        return shareProcessName;
    }

    public void setShareProcessName(String shareProcessName) {
        this.shareProcessName = shareProcessName;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
