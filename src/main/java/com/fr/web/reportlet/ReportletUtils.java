package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.Actor;
import com.fr.stable.web.Weblet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Making and answering the weblets of the templates and forms that ship with the program.
 */
public class ReportletUtils {

    /**
     * The folder in which readBean looks up the template path.
     */
    private static final String REPORTLETS = "reportlets";

    private ReportletUtils() {
    }

    /** The reportlet of a template on the class path, shown by the actor with the parameters. */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String tplPath, Actor actor, Map parameterMap) {
        return new EmbeddedTplReportlet(tplPath, actor, parameterMap);
    }

    /** The formlet of a form on the class path. */
    public static Weblet createEmbeddedFormlet(String formPath) {
        // The formlet only copies from its map, so the read-only empty map is never changed.
        return createEmbeddedFormlet(formPath, Collections.EMPTY_MAP);
    }

    /** The formlet of a form on the class path, with the parameters. */
    public static Weblet createEmbeddedFormlet(String formPath, Map parameterMap) {
        return new EmbeddedTplFormlet(formPath, parameterMap);
    }

    /** Answers the request with the weblet's page. */
    public static void webletDealWith(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        weblet.dealWeblet(req, res);
    }

    /**
     * The parameters of the template at that path of the server's reportlets folder, as a JSON
     * array of {"name", "value"}; empty when the template can't be read.
     */
    public static JSONArray getTplParameters(String tplPath) throws JSONException {
        JSONArray ja = new JSONArray();
        TemplateWorkBook tpl = readTemplate(tplPath);
        // A template that can't be read, or one with no parameters, gives an empty array.
        Parameter[] ps = tpl == null ? null : tpl.getParameters();
        for (int i = 0; ps != null && i < ps.length; i++) {
            // A parameter without a value gets "" instead of null.
            ja.put(new JSONObject().put("name", ps[i].getName())
                    .put("value", ps[i].getValue() == null ? "" : ps[i].getValue().toString()));
        }
        return ja;
    }

    private static TemplateWorkBook readTemplate(String tplPath) {
        // Returns null, with nothing logged, when no path is given or no environment is set up.
        if (tplPath == null || FRContext.getCurrentEnv() == null) {
            return null;
        }
        try {
            InputStream in = FRContext.getCurrentEnv().readBean(tplPath, REPORTLETS);
            if (in == null) {
                return null;
            }
            try {
                WorkBook wb = new WorkBook();
                wb.readStream(in);
                return wb;
            } finally {
                // Closed even when reading fails; that failure is then logged below.
                in.close();
            }
        } catch (Exception e) {
            // Failures are logged and give null, so callers get an empty parameter list instead of
            // an error.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
