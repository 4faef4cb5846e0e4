/*
 * Handles a save request that chooses which privilege filter guards templates, updates related
 * FSConfig flags, applies the filter to PrivilegeManager and the filter register, writes both
 * settings objects through the current environment, and replies with the text "success".
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.auth.AuthorityControlFilter;
import com.fr.fs.privilege.auth.BasePrivilegeFilter;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthTemplatePrivilegeSaveAction extends ActionNoSessionCMD {
    /**
     * 执行方法
     *
     * @param req 请求
     * @param res 反馈
     * @throws Exception 抛出IO异常/错误参数
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        // The privilege check runs before any parameter is read, so a refused user changes no
        // settings.
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }
        // A missing or blank rType stays -1, matches no branch and leaves obj null, which removes
        // the registered filter below; a non-numeric value makes parseInt throw.
        int rType = -1;
        String rTypeStr = WebUtils.getHTTPRequestParameter(req, "rType");
        if (StringUtils.isNotBlank(rTypeStr)) {
            rType = Integer.parseInt(rTypeStr);
        }
        BasePrivilegeFilter obj = null;
        // Value 2 builds a digital-sign filter from keyUrl, 0 a base filter, and 1 an
        // authority-control filter.
        if (rType == 2) {
            String authFilePath = WebUtils.getHTTPRequestParameter(req, "keyUrl");
            obj = new DigitalSignPrivilegeFilter(authFilePath);
        } else if(rType == 0){
        	obj = new BasePrivilegeFilter();
        } else if(rType == 1){
        	obj = new AuthorityControlFilter();
        	String isDataConnectionPrivilegeOpenStr = WebUtils.getHTTPRequestParameter(req, "isDataConnectionPrivilegeOpen");
        	// Boolean.valueOf yields true only for "true" in any case, so an absent flag turns
        	// data-connection authority off.
        	boolean isDataConnectionPrivilegeOpen = Boolean.valueOf(isDataConnectionPrivilegeOpenStr);
        	FSConfig config = FSConfig.getInstance();
        	config.setDataConnectionAuthority(isDataConnectionPrivilegeOpen);
        }
        String isGrade = WebUtils.getHTTPRequestParameter(req, "gradeAuthority");
		// Grade and edit-report flags change only when their parameter is non-blank; otherwise the
		// stored value is kept.
		if(StringUtils.isNotBlank(isGrade)){
			boolean isGradeAuthority = Boolean.valueOf(isGrade);
			FSConfig config = FSConfig.getInstance();
			config.setGradeAuthority(isGradeAuthority);
		}
        String editReport = WebUtils.getHTTPRequestParameter(req, "editReport");
		if(StringUtils.isNotBlank(editReport)){
			boolean isEditReportAuthority = Boolean.valueOf(editReport);
			FSConfig config = FSConfig.getInstance();
			config.setEditReportAuthority(isEditReportAuthority);
		}

        // The manager and the register are updated together, so a null filter also clears the
        // registration.
        PrivilegeManager.getInstance().setPrivilegeFilter(obj);
        if (obj == null) {
            PrivilegeFilterRegister.removePrivilegeFilter();
        } else {
            PrivilegeFilterRegister.registPrivilegeFilter(obj);
        }
        // Both objects are written after every change above, so the saved state includes the new
        // filter and flags.
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print("success");
        printWriter.flush();
        printWriter.close();
    }

    /**
     * 返回命令.
     *
     * @return 命名.
     */
    public String getCMD() {
        // Command name this action answers to.
        return "auth_saveTemplatePrivilege";
    }
}
