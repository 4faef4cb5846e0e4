package com.fr.web.reportlet;

import com.fr.base.BaseUtils;
import com.fr.form.main.Form;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLTools;
import com.fr.web.WebletException;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.reserve.FormletDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The formlet of a form (.frm) that ships with the program, read from the class path.
 */
public class EmbeddedTplFormlet implements Weblet {

    private final String formPath;
    private final Map parameterMap;

    /**
     * A null parameterMap becomes an empty one.
     */
    public EmbeddedTplFormlet(String formPath, Map parameterMap) {
        this.formPath = formPath;
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap)
            throws Exception {
        // The request's parameters are copied first and the fixed ones laid over them, so a fixed
        // value wins on a shared name.
        Map map = parameterMap == null ? new HashMap() : new HashMap(parameterMap);
        map.putAll(this.parameterMap);
        // The form is read anew from the class path for every session.
        return new FormSessionIDInfor(remoteAddress, readForm(), formPath, map,
                AuthenticationFactory.exAuth4CommonAccess(req));
    }

    private Form readForm() throws WebletException {
        // formPath is a class path resource, not a path under the reportlets folder.
        InputStream in = BaseUtils.readResource(formPath);
        if (in == null) {
            // A missing resource fails the session with the path in the message.
            throw new WebletException("Form not found: " + formPath);
        }
        try {
            Form form = new Form();
            XMLTools.readInputStreamXML(form, in);
            return form;
        } catch (Exception e) {
            // Any read or parse failure reaches the caller as a WebletException.
            throw new WebletException(e);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // nothing left to do
            }
        }
    }

    public boolean isSessionOccupy() {
        return true;
    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FormletDealWith.dealWithFormlet(req, res, this);
    }
}
