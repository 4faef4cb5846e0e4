/*
 * A human task backed by a form or report. createTaskInfo writes a TaskInfo row plus one row per
 * assigned user, and generateFineBook renders the form with the process variables. continueTask
 * handles a submission in order: it checks the task is active, checks the chosen branches, stores
 * the submitted parameters as variables, checks the next users, closes the TaskInfo and fires the
 * chosen transitions. XML and JSON add the report name to the base fields.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.exception.NoUserException;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processservice.ProceedInfo;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.process.pdl.user.FormulaUtils;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.A.WebletPageWriter;
import com.fr.web.platform.TransmitParameters;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * 表单任务
 * 
 */
public class FormTask extends HumanTask {
	/**
	 * Decides the renderer: a name ending in "cpt" uses FSReportlet, any other name a
	 * ProcessFormlet weblet.
	 */
	private String reportName;
	/**
	 * Set only from the JSON "oldform" field.
	 */
	private String oldBookName;

	public String getOldBookName() {
		return oldBookName;
	}

	public void setOldBookName(String oldBookName) {
		this.oldBookName = oldBookName;
	}

	@Override
	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	// 创建临时表数据, 会在一开始执行， 如果不做特殊扩展， 此方法会只提供给用户信息
	@Override
	public void createTaskInfo(ProcessExecutor exe, boolean isStart) {
		// With no task users configured, no TaskInfo is written at all.
		if (this.getTaskUsers() == null) {
			return;
		}
		// If the user lookup throws, this stays empty, so the TaskInfo is still saved, only
		// without user rows.
		long[] resultID = new long[0];
		long userID = -1;
		// The value is cast to Long; when the variable is absent, the starter id stays -1.
		if (exe.getVariableValue("processStarter") != null) {
			userID = ((Long) exe
					.getVariableValue("processStarter"))
					.longValue();
		}
		try {
			// The starting task of a top-level process is assigned only to the process starter. If
			// "processStarter" is not set, the id stays -1. An instance started by its trigger (as the
			// super manager) gives it to its task users.
			if (isStart && exe.getParentTaskLength() < 1 && userID != UserControl.getInstance().getSuperManagerID()) {
				resultID = new long[] { userID };
			} else {
				resultID = this.getTaskUsers().executeUserID(exe);
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		Date newDate = new Date(System.currentTimeMillis());
		TransmitParameters parameters = new TransmitParameters(exe.getNoUserParameters());
		// Records the starter id, -1 included, along with the non-user parameters.
		TaskInfo info = new TaskInfo(this.getName(), newDate, exe.getId(), exe
				.getProcessname(), parameters, userID);
		info.save();
		long taskid = info.getId();
		for (int i = 0, len = resultID.length; i < len; i++) { // 存入表中
			TaskInfoUser taskinfoUser = new TaskInfoUser(resultID[i], taskid);
			UserControl u = UserControl.getInstance();
			// When the super manager id is met, the node is saved through the favorite handler and
			// the loop moves on to the next user. This entry itself is not saved via
			// taskinfoUser.save().
			if (resultID[i] == u.getSuperManagerID()) {
				try {

					SystemManagerFavoriteAndADHOC.getInstance()
							.saveTaskNode(taskinfoUser);
					continue;
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
			// Reached for ordinary users, and for the super manager when the favorite handler
			// threw.
			taskinfoUser.save();
		}
	}

	/**
	 * 检查是否被执行人存在, 使用中null一定要注意 某些用户可能已被删除,但系统列表不更新, 所以单用这个判断是危险的
	 */
	@Override
	public boolean checkUser(ProcessExecutor exe) {
		// Returns true as soon as one resolved id maps to an existing user. A lookup error for one
		// user is ignored, and the loop goes on to the next id.
		long[] resultID = new long[0];
		try {
			resultID = this.getTaskUsers().executeUserID(exe);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return false;
		}
		if (resultID == null || resultID.length < 1) {
			return false;
		}
		boolean hasTaskUsers = false;
		for (int i = 0, len = resultID.length; i < len; i++) {
			try {
				if (UserControl.getInstance().getUser(resultID[i]) != null) {
					hasTaskUsers = true;
					break;
				}
			} catch (Exception e) {
			}
		}
		return hasTaskUsers;
	}

	/**
	 * 开启表单页面
	 * 
	 * @param pe
	 *            流程
	 * @param req
	 *            请求
	 * @param res
	 *            返回
	 */
	public void generateFineBook(ProcessExecutor pe, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// An empty report name writes nothing to the response.
		if (StringUtils.isEmpty(reportName)) {
			return;
		}
		FormulaUtils.embFormula();
		// Process variables are put in after the fixed keys, so a variable with the same name, for
		// example "taskName", replaces that fixed value.
		java.util.Map valueMap = new HashMap();
		valueMap.put("processExecutorID", new Long(pe.getId()));
		valueMap.put("FR_SYSTEM_ID", new Long(pe.getId()));
		valueMap.put("taskName", this.getName());
		valueMap.put("currentUser", new Long(ServiceUtils
				.getCurrentUserID(req)));
		req.setAttribute("taskName", this.getName());
        Iterator iter = pe.getVariableNames();
        String varName;
        while (iter.hasNext()) {
            varName = (String) iter.next();
            valueMap.put(varName, pe.getVariableValue(varName));
        }
        Weblet w=null;
        if (reportName.endsWith("cpt")) {
        	String fileName = this.reportName;
        	// Strips the directory with the platform separator. On Unix, "a/b/x.cpt" gives the
        	// short name "x.cpt", while the full path is still passed as the report path.
        	int i = fileName.indexOf(File.separator);
        	if(i>-1){
        		String[] ss = this.reportName.split(Pattern.quote(File.separator));
        		fileName = ss[ss.length-1];
        	} 
        	w = new FSReportlet(this.reportName, fileName, valueMap,
					ActorFactory.getActor("write"));
		} else {
			w = StableFactory.createWeblet(
					"ProcessFormlet", reportName, valueMap);
		}
		
		WebletPageWriter.write(req, res, w,false);
	}

    /**
     * 继续执行任务，将流程继续向下执行。
     * @param perID 执行任务的用户id
     */
    public void continueTask (ProcessExecutor exe, long perID,
            ProceedInfo proceedInfo) throws Exception {
    	// Locks on this task object, so concurrent submissions to the same instance run one after
    	// another.
    	synchronized(this){
    		// A submission for a task that is no longer active is ignored without error.
    		if(!exe.isActive(this.getName()))
				return;
    		if(!this.checkBranches(proceedInfo))
    			return;
    		// Parameters become variables before the next-user check, so that check runs with the
    		// submitted values in the executor. They remain set even when NoUserException is
    		// thrown.
    		for (int i = 0, len = proceedInfo.getParaLength(); i < len; i++) {
    			Parameter parameter = proceedInfo.getPara(i);
    			Object value = parameter.getValue();
    			exe.addVariable(parameter.getName(), value  );
    		}
    		if (!this.checkNextTaskUser(proceedInfo, exe))
    			throw new NoUserException();
    		// The task info is closed before any transition fires.
    		this.finishTaskInfo(exe.getId(), perID); // 结束该任务
    		this.executeOut(proceedInfo, exe);// 继续执行
    	}
    }
    
    private boolean checkBranches(ProceedInfo proceedInfo) throws Exception {
    	// At least one submitted name has to match an outgoing transition; an empty list fails.
    	if(proceedInfo.getTransitionNameLength()<1)  return false;
    	boolean flag = false;
    	for(int i=0, len = proceedInfo.getTransitionNameLength(); i<len; i++){
    		if(this.getOutTransition(proceedInfo.getTransitionName(i)) != null) {
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }
    
    /**
     * Sets the end time, sets the executor id to -1, so getTaskInfo for this executor no longer
     * finds the row, and deletes every user row except the one for the user who acted.
     */
    private void finishTaskInfo(long executorID, long userID){
		// 结束任务信息，只保留实际处理人的记录
    	Date newDate =  new Date(System.currentTimeMillis());
    	TaskInfo taskInfo = this.getTaskInfo(executorID);
    	if(taskInfo == null)  return;
    	taskInfo.setEndTime(newDate);
    	taskInfo.setProcessexecutorid(-1);
    	taskInfo.update();
    	List list = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(taskInfo.getId()));
    	for(int i=0, len = list.size(); i<len;  i++){
    		TaskInfoUser tiu = (TaskInfoUser)list.get(i);
    		if(tiu.getUserID() != userID){
    			tiu.remove();
    		}
    	}
	}
    
    private TaskInfo getTaskInfo(long exeID){
    	Map map = new HashMap();
    	map.put("name", this.getName());
    	map.put("processexecutorid",new Long(exeID));
    	// Only the first match is used; null when there is none.
    	List<?> infos = TaskInfo.getDaoAccess().findByMap(map);
    	if(!infos.isEmpty()){
    		return (TaskInfo)infos.get(0);
    	}
    	return null;
    }

    /**
     * 检查提交的数据,是否有正确的下一个节点执行人
     * @param proceedInfo 续执行信息
     */
    public boolean checkNextTaskUser (ProceedInfo proceedInfo, ProcessExecutor exe) 
    {

        // Names already executed or not found are skipped. The first remaining transition whose
        // target has no valid user returns false.
        for (int i = 0, len = proceedInfo.getTransitionNameLength(); i < len; i++) {
            String transName = proceedInfo.getTransitionName(i);
            if (this.getExecutedOutTransitions().contains(transName)) {
                // 已经执行过
                continue;
            }
            TransitionImpl outTransition = (TransitionImpl) this.getOutTransition(transName);
            if (outTransition == null) { // 找不到对应的出转移时跳过
                continue;
            }
            if (!exe.checkTaskUser(outTransition)) {
                return false;
            }
        }

        return true;
    }
	
    /**
     * 执行所有出转移
     * @param proceedInfo 续执行信息
     * @param exe 流程
     */
    protected void executeOut(ProceedInfo proceedInfo, ProcessExecutor exe) {
        // The last-index test is on the submitted names, so the task is removed on the last name
        // even when that name is skipped.
        for (int i = 0, len = proceedInfo.getTransitionNameLength(); i < len; i++) {
            String transName = proceedInfo.getTransitionName(i);
            TransitionImpl outTransition = this.getOutTransition(transName);
            // 已经执行过, 或找不到对应的出转移时跳过
            if (this.getExecutedOutTransitions().contains(transName) || outTransition == null) {
                if (i == len -1) {
                    exe.removeTask(this);
                    this.remove();
                }
                continue;
            }

            //回退情况，执行一次就够了
            if (outTransition.isBack()) {
                exe.removeTask(this);
                this.remove();

                exe.executeTransition(outTransition);
                return;
            }

            if (this.addExecutedOutTransition(transName)) {
                this.saveOrUpdate();
            }

            // 执行完则删除保存的该TaskAbstract
            if (i == len -1) {
                exe.removeTask(this);
                this.remove();
            }
            exe.executeTransition(outTransition);
        }
    }
    
    /**
     * Linear search by name. When no transition has that name, the result is null.
     */
    private TransitionImpl getOutTransition(String transitionName) {
		Set outts = this.getOutTransitions();
		for(Iterator it=outts.iterator(); it.hasNext();) {
		    TransitionImpl transition = (TransitionImpl) it.next();
			if (ComparatorUtils.equals(transition.getName(), transitionName)){
				return transition;
			}
		}
		return null;
	}
	
	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Reads the extra ReportName child after the base class has handled the node.
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (name.equals("ReportName")) {
				this.setReportName(reader.getElementValue());
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Task").attr("class", this.getClass().getName());
		super.writeXML(writer);
		// ReportName is written after the base fields, inside the same Task element.
		writer.startTAG("ReportName").textNode(this.getReportName()).end();
		writer.end();
	}
	
	@Override
	public void parseJSON(JSONObject jo){
		// The base parse swallows its own errors, so form and oldform are still read after a
		// failure there.
		super.parseJSON(jo);
		try {
			if (jo.has("form")) {
				this.setReportName(jo.getString("form"));
			}
			if(jo.has("oldform")){
				this.setOldBookName(jo.getString("oldform"));
			}
		} catch (JSONException err) {
			FRContext.getLogger().log(Level.WARNING, err.getMessage(), err);
		}
	}
	
	@Override
	public JSONObject createJSON(){
		JSONObject jo = super.createJSON();
		try {
			jo.put("form", this.getReportName());
		} catch (JSONException err){
			FRContext.getLogger().log(Level.WARNING, err.getMessage(), err);
		}
		return jo;
	}

	@Override
	public boolean equals(Object oth) {
		// Adds the report name to the base comparison, and requires the other object to be a
		// FormTask.
		return oth instanceof FormTask && super.equals(oth)
				&& ComparatorUtils.equals(this.reportName, ((FormTask) oth).reportName);
	}

	/**
	 * Empty; the submission logic is in the three-argument continueTask.
	 */
	@Override
	public void continueTask() {
	}
}
