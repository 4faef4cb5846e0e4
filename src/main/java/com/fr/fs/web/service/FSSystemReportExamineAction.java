/*
 * Answers "report" with the weblet paths of reportlet entries whose template file is missing from
 * the current environment. For each entry from ReportletEntryDAO it first follows the chain of
 * parent folders and skips the entry if any ancestor folder node is gone. The response has a fixed
 * workDirectory of "reportlets" and the list unExistFiles.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.EntryControl;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.Entry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSystemReportExamineAction extends ActionNoSessionCMD{

	@Override
	public String getCMD() {
		return "report";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		List reportEntries = ReportletEntryDAO.getInstance().getReports();
		List unExistFiles = new ArrayList();
		for(int i = 0; i < reportEntries.size(); i++){
			Entry parentEntry = (Entry)reportEntries.get(i);
			boolean parentNullFlag = false;
			//寻找该报表各级父目录，
			while(parentEntry.getParentId() > 0){
				if(EntryControl.getInstance().getFolderNode(parentEntry.getParentId()) == null){
					parentNullFlag = true;
					break;
				}
				parentEntry = EntryControl.getInstance().getEntry(0, parentEntry.getParentId());
			}
			//各级父目录都存在时，检查模板文件是否存在
			if(!parentNullFlag){
				boolean isholeChancer = FRContext.getCurrentEnv().isTemplateExist(((ReportletEntry)reportEntries.get(i)).getWebletPath());
				if(!isholeChancer){
					unExistFiles.add(((ReportletEntry)reportEntries.get(i)).getWebletPath());
				}
			}
		}
		jo.put("workDirectory", "reportlets");
		jo.put("unExistFiles", unExistFiles);
		pw.print(jo);
		pw.flush();
		pw.close();
	}

}
