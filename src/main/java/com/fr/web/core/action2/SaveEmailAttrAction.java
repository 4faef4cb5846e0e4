/*
 * Handles "sc_email_attr" by copying the mail server, sender address, user name and password from
 * the request into the email settings, then writing the configuration back to the current
 * environment. A shared platform version number guards against stale edits: the request must send
 * the value it last received.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveEmailAttrAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)  throws Exception{
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // A missing or non-numeric fr_platform_version makes parseLong throw before anything is
        // written.
        long servertime = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "fr_platform_version"));
        // On a mismatch the client gets -1 and no setting changes.
        if (PlatformVersion.version != servertime){
            pw.print(-1);
            pw.flush();
            pw.close();
            return;
        }
        // The version moves to the current time before saving, so a second request that sends the
        // old value is refused.
        PlatformVersion.version = (new Date()).getTime();
        JSONObject jo = new JSONObject();
        String state = "success";
       try {
           EmailManager emailManager = ConfigManager.getInstance().getEmailManager();
           String sn =  WebUtils.getHTTPRequestParameter(req, "serverName");
           emailManager.setMailHost(sn);
           
           sn =  WebUtils.getHTTPRequestParameter(req, "fromAddress");
           emailManager.setFromEmailAddress(sn);
           
           sn =  WebUtils.getHTTPRequestParameter(req, "userName");
           emailManager.setUser(sn);
          
           sn =  WebUtils.getHTTPRequestParameter(req, "passWord");
           emailManager.setPassword(sn);
           FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            state = e.getMessage();
        }
        pw.write(state);
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "sc_email_attr";
    }

}
