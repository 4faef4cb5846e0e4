package com.fr.web.reportlet;

import com.fr.base.BaseUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.Actor;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.request.ReportletRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A reportlet of a template that ships with the program (read from the class path, e.g. the
 * server's visit-state and log pages), shown with a fixed actor and fixed parameters.
 */
public class EmbeddedTplReportlet extends FixedPolicyReportlet {

    private final String tplPath;
    private final Map parameterMap;

    public EmbeddedTplReportlet(String tplPath, Actor actor, Map parameterMap) {
        super(actor);
        this.tplPath = tplPath;
        // Null becomes an empty map, so the code below needs no null check.
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public String getTplPath() {
        return tplPath;
    }

    public Map getParameterMap() {
        return parameterMap;
    }

    /** The session gets the fixed parameters on top of the request's. */
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap)
            throws WebletException {
        // The fixed parameters overwrite request values of the same name.
        Map map = parameterMap == null ? new HashMap() : parameterMap;
        map.putAll(this.parameterMap);
        // They are also set as request attributes, which AbstractReportletRequest reads before
        // request parameters, so the template sees the fixed values.
        Iterator it = this.parameterMap.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            // Null keys are left out of the attributes, since an attribute needs a name.
            if (key != null) {
                req.setAttribute(key.toString(), this.parameterMap.get(key));
            }
        }
        return super.createSessionIDInfor(req, remoteAddress, map);
    }

    /** Reads the template from the class path. */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        // Read anew from the class path on each call; a missing template fails with its path in
        // the message.
        InputStream in = BaseUtils.readResource(tplPath);
        if (in == null) {
            throw new WebletException("Template not found: " + tplPath);
        }
        try {
            WorkBook wb = new WorkBook();
            wb.readStream(in);
            return wb;
        } catch (Exception e) {
            // Read or parse failures reach the caller as a WebletException.
            throw new WebletException(e);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // nothing left to do
            }
        }
    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, this);
    }
}
