package com.fr.web.core;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;

/**
 * The reportlet of a template (.cpt) in the server's reportlets folder: what a request with
 * reportlet=path asks for.
 */
public class TemplateReportlet extends Reportlet {

    private static final String REPORTLETS = "reportlets";

    private final String tplPath;

    public TemplateReportlet(String tplPath) {
        this.tplPath = tplPath;
    }

    public String getTplPath() {
        return tplPath;
    }

    /** Reads the template; a template that is not there or can't be read is a WebletException. */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        Env env = FRContext.getCurrentEnv();
        // No current environment or no path is reported the same way as a missing file.
        if (env == null || tplPath == null) {
            throw new WebletException("Template not found: " + tplPath);
        }
        InputStream in;
        try {
            in = env.readBean(tplPath, REPORTLETS);
        } catch (Exception e) {
            throw new WebletException("Template not found: " + tplPath, e);
        }
        // Both a null stream and an exception from readBean mean the template is not there.
        if (in == null) {
            throw new WebletException("Template not found: " + tplPath);
        }
        try {
            WorkBook wb = new WorkBook();
            wb.readStream(in);
            return wb;
        } catch (Exception e) {
            throw new WebletException("Template can't be read: " + tplPath, e);
        } finally {
            // Once opened, the stream is closed on every path. A failing close is ignored so it
            // cannot replace the read's result or its exception.
            try {
                in.close();
            } catch (java.io.IOException e) {
                // nothing left to do
            }
        }
    }
}
