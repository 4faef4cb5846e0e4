/*
 * Swaps a requested template for the newest stored result of a matching schedule task, returning
 * the given book whenever no match is found. search goes from the template path to ReportletEntry
 * rows, from each entry id to tasks by group id, keeps tasks whose every parameter equals the
 * request value, then takes the output link with the highest file entry id and opens that file as
 * an FSOutputWorkBook. The single instance is created on the first getInstance call.
 */
package com.fr.schedule;

import com.fr.base.Parameter;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.FSOutputWorkBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.schedule.dao.FileSearchEntryDAO;
import com.fr.schedule.dao.ReportletEntrySearchDAO;
import com.fr.schedule.dao.ScheduleTaskSearchDAO;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.Actor;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.platform.entry.FileEntry;

import java.util.List;
import java.util.Map;

public class ScheduleSearch implements TemplateWorkBookSearch {
	private static ScheduleSearch instance = null;
	
	public static ScheduleSearch getInstance() {
		if(instance == null) {
			instance = new ScheduleSearch();
		}
		return instance;
	}

	private ScheduleSearch() {
		
	}
	/**
	 * 查找与参数相符的定时调度最新结果，找不到时返回原模板
	 */
	public TemplateWorkBook search(TemplateWorkBook book, Map parameterMap, Actor actor
			) {
		// Only WorkBookTemplateDelegate books are searched, and only when _frschedule is absent or
		// equals "true"; any other value returns the book unchanged.
		if (book instanceof WorkBookTemplateDelegate && (parameterMap.get("_frschedule") == null || parameterMap.get("_frschedule").equals("true"))) {
    		if(!actor.canBeUseForSchedule()){
    			return book;
    		}
    		FSOutputWorkBook outputBook = null;
    		WorkBookTemplateDelegate  wt = (WorkBookTemplateDelegate)book;
    		ReportEntry rentry = wt.getReportEntry();
    		if(rentry == null) {
    			return book;
    		}
    		//按模板路径查找对应的定时计划
    		ReportletEntrySearchDAO dao = ReportletEntrySearchDAO.getInstance();
        	try {
        		List list4reportlets = dao.findByReportletPath(rentry.getBookPath());
        		if (list4reportlets == null || list4reportlets.size() < 1) {
        			return book;
        		}
        		boolean isShow = false;
        		for (int i = 0; i < list4reportlets.size(); i++) {
        			long id = ((ReportletEntry) list4reportlets.get(i)).getId();
        			List list4tasks = ScheduleTaskSearchDAO.getInstance().findByGroupId(id);
        			for (int j = 0; j < list4tasks.size(); j++) {
        				ScheduleTask task = (ScheduleTask) list4tasks.get(j);
        				if (task == null)  continue;
        				boolean b = false;
        				//筛选参数与发送的结果是否相符合
        				Parameter[] tasks = task.getParametersToArray();
        				// b becomes true only after a parameter matches, so a task with no
        				// parameters is skipped; for a task parameter area=east, a request with
        				// area=east matches, while area=west or no area breaks out with b false.
        				for (int k = 0; k < tasks.length; k++) {
							if (parameterMap.get(tasks[k].getName()) == null
									|| !parameterMap.get(tasks[k].getName()).equals(tasks[k].getValue())) {
								b = false;
								break;
							}
							b = true;
        				}
        				if (!b || task.getScheduledOutput() == null) {
        					continue;
        				}
    					//直接查结果表
        				ScheduleLinkOutput linkOutput = null;
        				List ls = ScheduleLinkOutputDAO.getInstance().findByOutputId(task.getScheduledOutput().getId());
        				for (int k = 0; k < ls.size(); k++) {
        					ScheduleLinkOutput lOutput = (ScheduleLinkOutput) ls.get(k);
        					// The link with the largest file entry id is kept; ids 3, 9 and 5 give
        					// 9.
        					if (linkOutput == null || linkOutput.getFileEntryId() < lOutput.getFileEntryId()) {
        						linkOutput = lOutput;
        					}
        				}
        				if (linkOutput == null) {
        					continue;
        				}
						// A link whose file entry no longer exists moves the search on to the next
						// task.
						FileEntry entry = FileSearchEntryDAO.getInstance().getById(linkOutput.getFileEntryId());
						if(entry == null) {
							continue;
						}
						isShow = true;
						outputBook = new FSOutputWorkBook(entry.getPath());
						// The first task that qualifies, in DAO list order across all entries,
						// decides the result.
						return outputBook;
        			}
        		}
        		if (isShow) {
        			return book;
        		}
        		return book;
        	} catch (Exception exp) {
        		return book;
        	}
    	}
    	return book;
	}
}
