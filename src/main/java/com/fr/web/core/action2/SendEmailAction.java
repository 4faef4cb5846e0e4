/*
 * Handles the "sent_email" command. It reads an EmailJavaScript from the mailXML parameter and
 * adds the request parameters and any JSON paraMap to the session calculator as name spaces. It
 * exports the template as an image when the mail shows template content. The mail is then sent on
 * a new background thread, so the request returns without waiting, and send failures are only
 * logged.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.EmailJavaScript;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SendEmailAction implements ActionCMD {

    public void actionCMD(final HttpServletRequest req, HttpServletResponse res, final String sessionID) throws Exception {
        String mailXML = WebUtils.getHTTPRequestParameter(req, "mailXML");
        // Without mailXML, the command does nothing and writes no response.
        if (mailXML != null) {
            final SessionIDInfor sessionInfo = SessionDealWith.getSessionIDInfor(sessionID);

            // An expired or unknown session is reported through the error handler, and no mail is
            // sent.
            if (sessionInfo == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }

            final Calculator calculator = sessionInfo.createSessionCalculator(req, res);
            // Captured here, on the request thread, and passed into the worker thread.
            final NameSpace nameSpace = (NameSpace) Calculator.getSavedSessionNameSpace();
            final EmailJavaScript emailJS = (EmailJavaScript) GeneralXMLTools.readStringAsXMLable(mailXML);
            // The request parameters are pushed first; paraMap, when present, is pushed after
            // them.
            calculator.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
            String paras = WebUtils.getHTTPRequestParameter(req, "paraMap");
            if (paras != null) {
                // paraMap must be JSON object text, because it is parsed with JSONObject before
                // being converted to a map.
                calculator.pushNameSpace(ParameterMapNameSpace.create(new JSONObject(paras).toMap()));
            }

            // Declared final so the anonymous Runnable can capture it; it stays null when template
            // content is not shown.
            final File templateImage;

            if (emailJS.isShowTplContent()) {
                // The image is exported before the thread starts, while the request is still
                // available.
                templateImage = SessionDealWith.getSessionIDInfor(sessionID).exportTemplateAsImage(req);
            } else {
                templateImage = null;
            }

            // The thread is never joined, so the response carries no send result.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        emailJS.sentMail(calculator, templateImage, nameSpace);
                    } catch (MessagingException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }).start();
        }
    }

    public String getCMD() {
        return "sent_email";
    }

}
