package com.fr.form.main;

import com.fr.base.FRContext;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.reserve.FormletDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.HashMap;
import java.util.Map;

/**
 * The formlet of a form (.frm) in the reportlets folder of the current environment: a request
 * with formlet=path opens it as a form session and shows its page.
 */
public class TemplateFormlet implements Weblet {

    private final String formPath;

    public TemplateFormlet(String formPath) {
        this.formPath = formPath;
    }

    public String getFormPath() {
        return formPath;
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception {
        Form form;
        // Any failure while reading, including a malformed file, is reported as not found, with
        // the cause kept.
        try {
            form = (Form) new FormIO().readForm(FRContext.getCurrentEnv(), formPath);
        } catch (Exception e) {
            throw new WebletException("Form not found: " + formPath, e);
        }
        // A null parameter map is replaced by an empty one.
        return new FormSessionIDInfor(remoteAddress, form, formPath, parameterMap == null ? new HashMap() : parameterMap,
                AuthenticationFactory.exAuth4CommonAccess(req));
    }

    public boolean isSessionOccupy() {
        // Opening this formlet takes up a session.
        return true;
    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FormletDealWith.dealWithFormlet(req, res, this);
    }
}
