/*
 * Base of every workflow task node: it holds the name, description, join mode, position point and
 * outgoing transitions, plus sets of names of incoming and outgoing transitions already executed,
 * and mirrors the run state into a Task4Database record. At run time executeIn records the
 * arriving transition, registers the task with the executor and uses the join mode to decide
 * whether to go on; execute marks the task done; executeOut fires each outgoing transition not yet
 * fired. saveOrUpdate builds or refreshes the record through createTask, then saves it when its id
 * is negative and updates it otherwise. The same properties are read and written as XML and as
 * JSON, and clone4Exe gives a per-run copy whose executed sets start empty.
 */
package com.fr.process.pdl.task;

import com.fr.data.dao.DAOUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.CenterPoint;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * 工作流程中任务抽象类
 * 
 */
public abstract class AbstractTask implements Task {

	/**
	 * Used for equality, for the database record, and for the XML and JSON forms.
	 */
	private String name;

	/**
	 * 流程完成时合并模式
	 */
	// and(all)需要所有分支执行完才能继续向下走，or(any)只需要一个即可。
	private int joinMode = 0;

	/**
	 * 本任务是否已经被执行
	 */
	private boolean executed = false;

	/**
	 * 所有出转移
	 */
	private Set outTransitions = new HashSet();

	/**
	 * 存储已经执行过的入转移
	 */
	private Set executedInTransitions = new HashSet();

	/**
	 * 存储已经执行过的出转移
	 */
	private Set executedOutTransitions = new HashSet();

	private Task parentTask; // 父过程

	/**
	 * Null until createTask or setTask4Database sets it, and null again after remove(). A negative
	 * id means the record has not been saved yet.
	 */
	protected Task4Database datatask; // 对应数据库中的记录

	// 属性
	private CenterPoint centerPoint;
	
	/**
	 * Set only by parseJSON, and only when the JSON "oldname" differs from the name it has just
	 * read.
	 */
	private String oldname;
	
	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	/**
	 * Written as an XML attribute, and put into JSON only when it is not empty.
	 */
	private String descript;
	
	public String getOldName(){
		return oldname;
	}

	/**
	 * mainProper(all but transition) equal job.
	 * 
	 * @param oth
	 *            the other AbstractTask
	 * 
	 * @return is equal or not
	 */
	public boolean equalsMainProper(Object oth) {
		// Only the name is compared here; transitions, join mode and position are left to equals.
		if (oth == null || !(oth instanceof AbstractTask)) {
			return false;
		}

		// name
		if (!ComparatorUtils.equals(this.name, ((AbstractTask) oth).name)) {
			return false;
		}
		return true;
	}

	/**
	 * equal job.
	 * 
	 * @param oth
	 *            the other Object
	 * 
	 * @return is equal or not
	 */
	@Override
	public boolean equals(Object oth) {
		// Because equalsMainProper has already rejected anything that is not an AbstractTask, the
		// casts below cannot fail. Description, executed flag and executed sets are not compared.
		if (!this.equalsMainProper(oth)) {
			return false;
		}

		// outTransitions
		if (!ComparatorUtils.equals(this.outTransitions,
				((AbstractTask) oth).outTransitions)) {
			return false;
		}
		// joinMode
		if (this.joinMode != ((AbstractTask) oth).joinMode) {
			return false;
		}
		// center point
		if (!ComparatorUtils.equals(this.centerPoint,
				((AbstractTask) oth).centerPoint)) {
			return false;
		}

		return true;
	}

	/**
	 * Only the first call has an effect, because later calls see the flag and return. EndTask
	 * replaces this method completely.
	 */
	protected void execute(ProcessExecutor exe) {
		if (this.isExecuted()) {
			return;
		}

		// 设置本Task已执行
		this.setExecuted(true);

	}

	/**
	 * 执行入转移
	 * 
	 * @param exe
	 *            exe
	 * @param transition
	 *            转移
	 * @return 是否继续执行
	 */
	protected boolean executeIn(ProcessExecutor exe, TransitionImpl transition) {
		// Task已经执行
		if (this.isExecuted()) {
			// A task that has already run lets every later arrival through, without recording the
			// arrival and without registering again with the executor.
			return true;
		}

		// Registration comes before the join check, so an and-task that is still waiting for other
		// branches is already known to the executor.
		exe.addTask(this);

		// 添加执行过的入转移
		if (transition != null) {
			// The record is saved only when the name is new, so a repeated arrival over the same
			// transition does not write it again.
			if (this.addExecutedInTransition(transition.getName())) {
				this.saveOrUpdate();
			}
		}

		// 回溯转移
		if (transition != null && transition.isBack()) {
			// A back transition passes whatever the join mode is, but its name has already been
			// added to the executed set that the and-join below compares by size.
			return true;
		}

		// (or)意味着只要有一个入转移过来就行了
		if (this.getJoinMode() == 1) {
			return true;
		}

		// (and)意味着不是所有的入转移过来都不行
		if (this.getJoinMode() == 0) {
			// Counts are compared, not names. With forward inbound transitions A and B, an arrival
			// over A gives 1 of 2 and returns false; a later arrival over B gives 2 of 2 and
			// returns true.
			if (this.getInTransitions(exe).size() == this
					.getExecutedInTransitions().size()) {
				return true;
			} else {
				return false;
			}
		}

		// JoinMode既不是AND也不是OR时默认返回否
		return false;
	}

	/**
	 * 执行所有出转移
	 * 
	 * @param exe
	 *            exe
	 */
	protected void executeOut(ProcessExecutor exe) {
		// The transitions are walked in HashSet order. index counts from 1, so index == size marks
		// the last element. An empty set fires nothing and removes nothing.
		Set outTransitions = this.getOutTransitions();
		int size = outTransitions.size();
		int index = 0;
		for (Iterator iterator = outTransitions.iterator(); iterator.hasNext();) {
			index++;
			TransitionImpl outTransition = (TransitionImpl) iterator.next();
			// 已经执行过
			if (this.getExecutedOutTransitions().contains(
					outTransition.getName())) {
				// Even when the last transition was fired before, reaching it still removes the
				// task from the executor and the database.
				if (index == size) {
					exe.removeTask(this);
					this.remove();
				}
				continue;
			}

			// The executed-out set is persisted before firing, so the record already names this
			// transition when executeTransition moves on to later tasks.
			if (this.addExecutedOutTransition(outTransition.getName())) {
				this.saveOrUpdate();
			}

			// 执行完则删除保存的该Task
			if (index == size) {
				// Removal comes before the last firing. With three outgoing transitions, the first
				// two fire while the task is still registered, and the third fires after the task
				// has left both the executor and the database.
				exe.removeTask(this);
				this.remove();
			}
			exe.executeTransition(outTransition);
		}
	}

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean f) {
		this.executed = f;
	}

	/**
	 * 返回该任务的类型
	 * 
	 * @return 类型
	 */
	public String getType() {
		// Simple class name in lower case, for example FormTask gives "formtask". createJSON
		// writes it as "type".
		return DAOUtils.getClassNameWithOutPath(this.getClass()).toLowerCase();
	}

	/**
	 * 创建数据库中的相应记录
	 * 
	 * @return 数据库记录
	 */
	private Task4Database createTask() {
		// The first call builds the record from the name, the executed flag and the two executed
		// sets. Later calls refresh only the flag and the sets, so a name change made after that
		// is not passed on here.
		if (datatask == null) {
			datatask = new Task4Database(getName(), this.isExecuted(),
					executedInTransitions, executedOutTransitions);
		} else {
			datatask.setExecuted(this.isExecuted());
			datatask.setExecutedInTransitions(executedInTransitions);
			datatask.setExecutedOutTransitions(executedOutTransitions);
		}
		return datatask;
	}

	/**
	 * 设置数据库对应的记录
	 * 
	 * @param task
	 *            数据库中的Task
	 */
	public void setTask4Database(Task4Database task) {
		this.datatask = task;
	}

	/**
	 * 获得数据库中的Task
	 * 
	 * @return 数据库中的Task
	 */
	public Task4Database getTask4Database() {
		return this.datatask;
	}

	protected long saveOrUpdate() {
		Task4Database task = this.createTask();
		// A negative id means the record was never saved, so it is inserted instead of updated.
		if (task.getId() < 0) {
			return save();
		} else {
			if (update()) {
				return datatask.getId();
			} else {
				// -1 reports a failed update, the same range as an unsaved id.
				return -1;
			}
		}
	}

	/**
	 * 保存
	 * 
	 * @return ID
	 */
	protected long save() {

		// createTask makes sure datatask exists before setId runs on it.
		long i = Task4Database.getDaoAccess().save(this.createTask());
		datatask.setId(i);

		return datatask.getId();
	}

	/**
	 * 更新任务
	 * 
	 * @return 是否成功
	 */
	protected boolean update() {
		return Task4Database.getDaoAccess().update(this.createTask());
	}

	/**
	 * 获得ID
	 * 
	 * @return id
	 */
	public String getID() {
		// A missing or unsaved record is saved first, so reading the id can write to the database.
		// The id is returned as a decimal string.
		if (this.datatask != null && this.datatask.getId() >= 0) {
			return "" + this.datatask.getId();
		} else {
			return "" + this.save();
		}
	}

	/**
	 * 删除本任务
	 */
	public void remove() {
		if (this.datatask == null) {
			return;
		}

		// Once the field is null, the next saveOrUpdate creates and inserts a fresh record.
		this.datatask.remove();
		this.datatask = null;
	}

	/**
	 * 添加入转移
	 * 
	 * @param inTransitionName
	 *            入转移的名字
	 * @return 是否添加
	 */
	public boolean addExecutedInTransition(String inTransitionName) {
		// Set.add returns false for a name that is already present; callers use this to skip
		// saving.
		return this.executedInTransitions.add(inTransitionName);
	}

	/**
	 * 删除入转移
	 * 
	 * @param inTransitionName
	 *            入转移的名字
	 * @return 是否删除
	 */
	public boolean removeExecutedInTransition(String inTransitionName) {
		return this.executedInTransitions.remove(inTransitionName);
	}

	/**
	 * 添加出转移
	 * 
	 * @param outTransitionName
	 *            出转移的名字
	 * @return 是否添加
	 */
	public boolean addExecutedOutTransition(String outTransitionName) {
		return this.executedOutTransitions.add(outTransitionName);
	}

	/**
	 * 删除出转移
	 * 
	 * @param outTransitionName
	 *            出转移的名字
	 * @return 是否删除
	 */
	public boolean removeExecutedOutTransition(String outTransitionName) {
		return this.executedOutTransitions.remove(outTransitionName);
	}

	/**
	 * 添加出转移
	 * 
	 * @param outTransition
	 *            出转移
	 * @return 是否添加
	 */
	public boolean addOutTransition(TransitionImpl outTransition) {
		return this.outTransitions.add(outTransition);
	}

	/**
	 * 删除任务的出转移
	 * 
	 * @param outTransition
	 *            出转移
	 * @return 是否删除
	 */
	public boolean removeOutTransition(TransitionImpl outTransition) {
		return this.outTransitions.remove(outTransition);
	}

	/**
	 * 得到所有入转移
	 * 
	 * @return 入转移
	 */
	public Set getInTransitions(ProcessExecutor exe) {
		// Back transitions are taken out through the iterator of the set returned by the process
		// definition, so only forward transitions count toward the and-join.
		Set inTransitions = exe.getProcessDefine().getInTransitions(this);
		for (Iterator iterator = inTransitions.iterator(); iterator.hasNext();) {
			// 去除回退转移
			TransitionImpl inTransition = (TransitionImpl) iterator.next();
			if (inTransition.isBack()) {
				iterator.remove();
			}
		}
		return inTransitions;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CenterPoint getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(CenterPoint centerPoint) {
		this.centerPoint = centerPoint;
	}

	public Set getOutTransitions() {
		return outTransitions;
	}

	public Set getExecutedInTransitions() {
		return executedInTransitions;
	}

	public Set getExecutedOutTransitions() {
		return executedOutTransitions;
	}

	public int getJoinMode() {
		return joinMode;
	}

	public void setJoinMode(int joinMode) {
		this.joinMode = joinMode;
	}

	public void setParent(Task t) {
		parentTask = t;
	}

	public Task getParent() {
		return parentTask;
	}

	protected int hashCode4Properties() {
		return 0;
	}

	public boolean equals4Properties(Object obj) {
		return false;
	}

	public void readXML(XMLableReader reader) {
		// Called once per node. The attribute pass reads descript, and each child pass acts on its
		// tag name.
		if (reader.isAttr()) {
			this.setDescript(reader.getAttrAsString("descript", null));
		}
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (name.equals("Name")) {
				this.setName(reader.getElementValue());
			} else if (name.equals("JoinMode")) {
				// The text is parsed as an integer, so text that is not a number throws
				// NumberFormatException.
				this.setJoinMode(new Integer(reader.getElementValue())
						.intValue());
			} else if (name.equals("Transitions")) {
				// Replaces the whole set, unlike parseJSON, which adds to it.
				this.outTransitions = ProcessIOUtils.readSetTransition(reader);
			} else if (name.endsWith("CenterPoint")) {
				CenterPoint point = new CenterPoint();
				reader.readXMLObject(point);
				this.centerPoint = point;
			}
		}
	}

	/**
	 * The caller opens the enclosing Task element, as AutoTask and FormTask do. A null center
	 * point is left out.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.attr("descript", this.getDescript());
		writer.startTAG("Name").textNode(getName()).end();
		writer.startTAG("JoinMode").textNode(getJoinMode() + "").end();
		if (this.centerPoint != null) {
			centerPoint.writeXML(writer);
		}
		ProcessIOUtils.writeSetTransition(getOutTransitions(), writer);
	}

	/**
	 * 解析JSONObject
	 * @param jo
	 */
	public void parseJSON(JSONObject jo){
		// Any exception ends parsing at that point, and the fields after it keep their earlier
		// values.
		try{
        	if (jo.has("name")) {
        		setName(jo.getString("name"));
        	}
        	// Compared with the name just read. For name "B" and oldname "A", oldname becomes "A";
        	// equal values leave the field as it was.
        	if(jo.has("oldname")&&!name.equals(jo.getString("oldname"))){
        		oldname=jo.getString("oldname");
        	}
        	if (jo.has("descript")) {
        		setDescript(jo.getString("descript"));
        	}
        	if (jo.has("joinMode")) { //这里要判断,如果是自动任务,json会不存在这个属性
        		setJoinMode(jo.getInt("joinMode"));
        	}
        	if (jo.has("centerPoint")) {
        		centerPoint = new CenterPoint(); 
        		centerPoint.parseJSON(jo.getJSONObject("centerPoint"));
        	}
        	if (jo.has("transitions")) {
        		JSONArray tjo = jo.getJSONArray("transitions");
        		int len = tjo.length();
        		for (int i = 0; i < len; i++){
        			TransitionImpl trt = new TransitionImpl();
        			trt.parseJSON(tjo.getJSONObject(i));
        			// Parsed transitions are added to the set that is already there.
        			outTransitions.add(trt);
        		}
        	}
        } catch (Exception e){
        } 
	}
	/**
	 * 构造成JSONObject
	 * @return
	 */
	public JSONObject createJSON(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", getName());
			jo.put("joinMode", getJoinMode());
			jo.put("type",getType());
	        // Center point, description and transitions are written only when present or not
	        // empty.
	        if (this.centerPoint != null) jo.put("centerPoint",centerPoint.createJSON());
	        if(StringUtils.isNotEmpty(descript)){
	        	jo.put("descript", descript);
	        }
	        if(this.outTransitions.size()>0) {
	        	Iterator iterator = outTransitions.iterator();
	        	JSONArray jsonArray=new JSONArray();
	        	while(iterator.hasNext()){
	        		TransitionImpl c=(TransitionImpl) iterator.next();
	        		jsonArray.put(c.createJSON());
	        	}
	        	jo.put("transitions", jsonArray);
	        }
		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned.
			e.printStackTrace();
		}
		
		return jo;
	}
	
	/**
	 * 检查，现在是默认返回true
	 */
	public boolean checkUser(ProcessExecutor process) {
		// The base permits every executor; FormTask overrides this with a real lookup of users.
		return true;
	}
	
	/**
	 * 报表的名字
	 */
	public abstract String getReportName() throws Exception;

    /**
     * Object.clone makes a shallow copy, so the copy shares the name, transitions, center point
     * and record reference with the original. Only the executed sets are replaced with new empty
     * ones.
     */
    public Object clone4Exe() throws CloneNotSupportedException {
        AbstractTask result = (AbstractTask) super.clone();
        result.executedInTransitions = new HashSet();
        result.executedOutTransitions = new HashSet();

        return result;
    }
}
