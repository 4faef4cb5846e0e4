/*
 * Runs a named subprocess as a single node of its parent process. behavior passes the incoming
 * transition to executeIn, ignoring its result, and then calls execute, which records the current
 * process id as a parent on the executor, points the executor at the subprocess name and starts
 * it. continueTask later filters the outgoing transitions through the condition transitions and
 * the given parameters, and fires each one not already recorded as executed. The subprocess name,
 * parent name and condition transitions are kept in XML and JSON.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.exception.NoBranchException;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.transition.ConditionTransition;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/**
 * 
 * 作为普通的节点,接受transition输入,然后处理自己的逻辑,获得结果,将结果输出.
 * 这个要注意,自己作为复合结构.内部嵌入子流程时它所做的事情.
 * 
 *
 */
public class SubProTask extends AbstractTask {

    private String subname;//子流程名称
    private String parentname;//父流程名称
    private ConditionTransition[] conditionTransition;

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getParentname() {
        return parentname;
    }

    public void setParentname(String parentname) {
        this.parentname = parentname;
    }

    @Override
    public void behavior(ProcessExecutor executor, TransitionImpl transition) {
        executeIn(executor, transition);

        this.execute(executor);
    }

    public String getReportName() throws Exception {
    	String rptTaskName = null;
    	// Follows the subprocess definition from its start task along the first outgoing
    	// transition the iterator yields. A FormTask there gives the report name, a nested
    	// SubProTask is asked recursively, and any other task gives null. A start with no outgoing
    	// transitions makes next() throw NoSuchElementException.
    	ProcessOB proc = ProcessDefineCache.getInstance().getProcess(subname);
    	Task t = null;
    	Iterator iter = proc.getStart().getOutTransitions().iterator();
		TransitionImpl trans = (TransitionImpl)iter.next();
		t = proc.getTask(trans.getToTaskName());
    	if(t instanceof FormTask){
    		rptTaskName = ((FormTask)t).getReportName();
    	}else if(t instanceof SubProTask){
    		rptTaskName = ((SubProTask)t).getReportName();
    	}
    	return rptTaskName;
    }
    
    protected void execute(ProcessExecutor executor) {
        if (this.isExecuted()) {
            return;
        }

        // The parent id is read before setProcessname changes the executor's process name, and
        // start() then runs with the subprocess name.
        executor.addParentTaskId(executor.getProcessDefine().getId());
        executor.setProcessname(this.subname);
        try {
            executor.start();
        } catch (Exception e) {
            // A failure to start is logged and raised, and the task is not marked executed.
            FRContext.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

        this.setExecuted(true);
    }

    public void continueTask(ProcessExecutor executor, Parameter[] parameters) {
        executeOut(executor, parameters);
    }
    
    /**
     * 根据参数和条件transition筛选输出transition
     * @param parameters 参数
     * @return 满足条件的输出transition
     */
    public Set getOutTransitions(Parameter[] parameters){
    	if(parameters == null || parameters.length < 1){
    		return this.getOutTransitions();
    	}
    	if(conditionTransition == null || conditionTransition.length == 0){
    		return this.getOutTransitions();
    	}
    	Set nameSet = new HashSet();
    	// Each condition is evaluated only against the first parameter whose name equals its
    	// paraName, and a non-null result is a transition name to keep. Example: conditions on "a"
    	// and "b" with parameters a and c evaluate only the "a" condition; if it returns "T1",
    	// only the outgoing transition named "T1" survives.
    	for(int i = 0, conditionLen = conditionTransition.length; i< conditionLen; i++){
    		ConditionTransition ct = conditionTransition[i];
    		for(int j = 0, parameterLen = parameters.length; j < parameterLen; j ++){
    			if(!ComparatorUtils.equals(parameters[j].getName(), ct.getParaName())){
    				continue;
    			}
    			String subTaskName = ct.execute(parameters[j]);
    			if(subTaskName != null){
    				nameSet.add(subTaskName);
    			}
    			break;
    		}
    	}
    	
    	Set results = new HashSet();
    	// If no condition fires or no returned name matches a transition name, the result is empty
    	// and executeOut throws NoBranchException.
    	Iterator iter = this.getOutTransitions().iterator();
    	while(iter.hasNext()){
    		TransitionImpl trans = (TransitionImpl)iter.next();
    		if(nameSet.contains(trans.getName())){
    			results.add(trans);
    		}
    	}
    	return results;
    }
    
    
    protected void executeOut(ProcessExecutor executor, Parameter[] parameters) {
    	Set transitions = this.getOutTransitions(parameters);
        int s = transitions.size();
        if(s == 0){
        	throw new NoBranchException();
        }
        // i counts visited transitions, so i == s marks the last one. In either branch the task is
        // removed from the executor and its record deleted on that iteration, before the last
        // transition executes. Transitions already recorded by name are skipped, so calling
        // continueTask again does not fire them twice.
        int i = 0;
        Iterator ots = transitions.iterator();
        while(ots.hasNext()) {
        	i ++;
            TransitionImpl trans = (TransitionImpl) ots.next();
            if(this.getExecutedOutTransitions().contains(trans.getName())) {
                if(i == s){
                    executor.removeTask(this);
                    this.remove();
                }
                continue;
            }
            // The name is saved only when addExecutedOutTransition returns true, and the save
            // happens before executeTransition is called.
            if(this.addExecutedOutTransition(trans.getName()))   this.saveOrUpdate();//保存后台
            if(i == s){
                executor.removeTask(this);
                this.remove();
            }
            executor.executeTransition(trans);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // This method opens and closes its own Task element, with the runtime class name as the
        // class attribute, around the superclass output and the subprocess fields.
        writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("Subname").textNode(this.subname).end();
        writer.startTAG("Parentname").textNode(this.parentname).end();
        ProcessIOUtils.writeTriggerTransitions(this.conditionTransition, writer);
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Subname is matched case-sensitively and Parentname case-insensitively; condition
        // transitions come from a TriggerTransitions child, and other tags are ignored here.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("Subname")) {
                String intValue = reader.getElementValue();
                this.setSubname(intValue);
            } else if (tag.equals("TriggerTransitions")) {
                this.conditionTransition = ProcessIOUtils.readTriggerTransitions(reader);
            } else if (tag.equalsIgnoreCase("Parentname")) {
                String intValue = reader.getElementValue();
                this.setParentname(intValue);
            }
        }
    }

    @Override
	public void parseJSON(JSONObject jo) {
    	try{    		
    		// super.parseJSON sits inside the try, so a failure anywhere is logged only as a
    		// warning and stops parsing there, keeping whatever fields were already set.
    		super.parseJSON(jo);
    		if (jo.has("subname")) {
    			this.setSubname(jo.getString("subname"));
    		}
    		if(jo.has("parentname")){
    			this.setParentname(jo.getString("parentname"));
    		}
    		if(jo.has("conditiontransitions")){
    			JSONArray jt = jo.getJSONArray("conditiontransitions");
    			// Conditions pass through a HashSet, so their array order follows the set's
    			// iteration order, and entries the set treats as equal are kept once.
    			Set transitions = new HashSet();
    			for(int i = 0, size = jt.length(); i < size; i ++){
    				ConditionTransition trans = new ConditionTransition();
    				trans.parseJSON(jt.getJSONObject(i));
    				transitions.add(trans);
    			}
    			this.conditionTransition = (ConditionTransition[]) transitions.toArray(new ConditionTransition[transitions.size()]);
    		}
    	} catch (Exception e) {
    		FRContext.getLogger().log(Level.WARNING, e.getMessage());
    	}
	}
    
    @Override
	public JSONObject createJSON() {
    	JSONObject jo = super.createJSON();
		try{
			jo.put("subname", this.getSubname());
			jo.put("parentname", this.getParentname());
			// The conditiontransitions key is omitted when there are none, and parseJSON then
			// leaves conditionTransition untouched.
			if(this.conditionTransition != null && this.conditionTransition.length > 0){
				JSONArray ja = new JSONArray();
				for(int i = 0, len = this.conditionTransition.length; i < len; i ++){
					ja.put(conditionTransition[i].createJSON());
				}
				jo.put("conditiontransitions", ja);
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
		return jo;
	}

    public boolean equals(Object obj){
    	if(!super.equals(obj))  return false;
    	if(!(obj instanceof SubProTask)) return false;
    	if(!ComparatorUtils.equals(this.subname, ((SubProTask)obj).subname)) return false;
    	if(!ComparatorUtils.equals(this.parentname, ((SubProTask)obj).parentname)) return false;
    	return true;
    }
}
