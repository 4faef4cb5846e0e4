/*
 * Handles the sc_email_set command by copying mail server, sender and contacts-table settings from
 * request parameters onto the EmailManager held by ConfigManager, then writing the whole
 * ConfigManager out through the current environment. No body is written to the response; the
 * writer is only opened, flushed and closed.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 邮件设置参数设置保存
 */                                                                                    
public class EmailSettingAction extends ActionNoSessionCMD {
    /**
     * 解析命令
     * 
     * @return 返回命令sc_email_set
     */
    public String getCMD() {
        return "sc_email_set";
    }
    
    @Override
    public void actionCMD(
            HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        
        // Each setter is called unconditionally with the parameter value, so a parameter left out
        // of the request still overwrites the stored setting instead of keeping it.
        EmailManager email = ConfigManager.getInstance().getEmailManager();
        email.setMailHost(WebUtils.getHTTPRequestParameter(req, "host"));
        // Sender Settings
        email.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "address"));
        email.setUser(WebUtils.getHTTPRequestParameter(req, "username"));
        email.setPassword(WebUtils.getHTTPRequestParameter(req, "password"));

        // contacts information
        email.setContactsTableDataName(WebUtils.getHTTPRequestParameter(req, "dataset"));
        email.setContactsNameCol(WebUtils.getHTTPRequestParameter(req, "usrcol"));
        email.setContactsFullNameCol(WebUtils.getHTTPRequestParameter(req, "fullnamecol"));
        email.setContactsAddressCol(WebUtils.getHTTPRequestParameter(req, "mailcol"));

        // Runs after every setter so the reset works from the complete new set of values, and
        // before writeResource so the saved configuration follows it.
        email.resetMailProperties();
        FRContext.getCurrentEnv().writeResource(ConfigManager
                .getInstance());
        
        writer.flush();
        writer.close();
    }
}
