/*
 * Answers the "get_user_reports" command with a JSON array of the templates under "reportlets"
 * that the current user may see. authentication admits only users with the privilege module
 * privilege and returns their ID. actionCMD then lists the reportlets folder and picks one of two
 * protected builders. The super custom role ID gets the whole listing, and any other user gets the
 * nodes filtered by their template privilege set.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得分类中的报表列表
 *
 * 获取普通用户权限下的模板列表.
 */
public class FSEntryGetUserReportsAction extends ActionNoSessionCMD {

	public FSEntryGetUserReportsAction() {
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse response) throws Exception {
    	// Runs before the writer is created, so a refused user gets the exception and no output.
    	long suID = authentication(req);
    	JSONArray ja;
		String type = WebUtils.getHTTPRequestParameter(req, "file");
		// As in the other listing action, an absent "file" parameter means both cpt and frm
		// templates.
		if(StringUtils.isEmpty(type)) {
			type = "cpt,frm";
		}
		
        PrintWriter out = WebUtils.createPrintWriter(response);
		IdGenerator id = new IdGenerator();
		FileNode[] fnArray = FRContext.getCurrentEnv().listFile("reportlets");
		// Only an exact match with the super custom role ID skips privilege filtering.
		if (suID == CustomRoleControl.getInstance().getSuperCustomRoleID()) {	// 获取模板列表
			ja = createReportJSONArrayForSuperUser(fnArray,id,type);
		} else {
			ja = createReportJSONArrayForUser(fnArray,id,type,suID);
		}
		
        out.print(ja.toString());
        out.flush();
        out.close();
	}

    /**
     * Returns the current user ID or throws NoPrivilegeException; subclasses can override it to
     * change who is admitted.
     */
    protected long authentication(HttpServletRequest req) throws Exception {
        long suID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(suID)) {
            throw new NoPrivilegeException();
        }
        return suID;
    }
    
    /**
     * 超级管理员登录
     */
    protected JSONArray createReportJSONArrayForSuperUser(FileNode[] fnArray, IdGenerator id, String type) {
    	return ReportWebUtils.getReportletsOfCurrentEnv(fnArray, id, type);
    }
    
    /**
     * 非超管登录
     */
    protected JSONArray createReportJSONArrayForUser(FileNode[] fnArray, IdGenerator id, String type, long userID) throws Exception {
    	// filterFile fills this untyped list from fnArray using the privilege set, and the loop
    	// then casts each element into a FileNode array for the builder below.
    	ArrayList lstFileNode = new ArrayList();
    	Set privilegeSet = UserControl.getInstance().getAllTemplatePrivileges(userID);
    	FSPrivilegeTools.getInstance().filterFile(fnArray, privilegeSet, lstFileNode, 0);
    	FileNode[] fns = new FileNode[lstFileNode.size()];
    	for (int i = 0, len = lstFileNode.size(); i < len; i++) {
    		fns[i] = (FileNode)lstFileNode.get(i);
    	}
    	return FSPrivilegeTools.getReportletsOfCurrentEnv(fns, privilegeSet, id, type, 0);
    }

	public String getCMD() {
		return "get_user_reports";
	}
}
