/*
 * Carries the parameters and branch names sent with a request to continue a process. The factories
 * read the "parameters" request value as a JSON array parsed by TransmitParameters, and the
 * "branches" value as a JSON array of strings. The ID variant also adds an FR_SYSTEM_ID parameter
 * holding the request's "id" value. Indexed getters read the two arrays back.
 */
package com.fr.process.engine.processservice;

import com.fr.base.Parameter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

public class ProceedInfo {
    private Parameter[] paras;
    private String[] transitionnames;

    /**
     * Both arrays are kept by reference as passed; the length getters dereference them directly.
     */
    public ProceedInfo(Parameter[] paras, String[] transitionnames) {
        this.paras = paras;
        this.transitionnames = transitionnames;
    }

    public static ProceedInfo createProceedInfoWithID(HttpServletRequest req) throws Exception {
        Parameter[] tmpParas = createTransitionParameter(req);
        if(WebUtils.getHTTPRequestParameter(req,"id") != null) {
            // Only done when an "id" request value is present; ArrayUtils.add's result is assigned
            // back so the extra parameter is kept.
            tmpParas = (Parameter[]) ArrayUtils.add(tmpParas, new Parameter("FR_SYSTEM_ID", WebUtils.getHTTPRequestParameter(req,"id")));
        }
        String[] tmpTransitions = createTransitions(req);
        return new ProceedInfo(tmpParas, tmpTransitions);
    }

    public static ProceedInfo createProceedInfo(HttpServletRequest req) throws Exception {
        Parameter[] tmpParas = createTransitionParameter(req);
        String[] tmpTransitions = createTransitions(req);
        return new ProceedInfo(tmpParas, tmpTransitions);
    }

    public static Parameter[] createTransitionParameter(HttpServletRequest req) throws Exception{
        String paras = WebUtils.getHTTPRequestParameter(req, "parameters");
        // An absent or empty value yields a zero-length array, so getParaLength returns 0 rather
        // than failing.
        if (StringUtils.isEmpty(paras)) {
            return new Parameter[0];
        }
        // A malformed JSON value throws, and the exception leaves the factory method.
        JSONArray jo = new JSONArray(paras);
        return TransmitParameters.parseJSON(jo).toArray();
    }

    private static String[] createTransitions(HttpServletRequest req) throws JSONException{
        String transitions = WebUtils.getHTTPRequestParameter(req, "branches");
        if (StringUtils.isEmpty(transitions)) {
            return new String[0];
        }
        // Each element is read as a string; for example ["pass","reject"] becomes a two-element
        // array in the same order.
        JSONArray jo = new JSONArray(transitions);
        String[] result = new String[jo.length()];
        for (int i = 0, len = jo.length(); i < len; i++) {
            result[i] = jo.getString(i);
        }
        return result;
    }

    /**
     * There is no bounds check; an index outside 0 to getParaLength()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Parameter getPara(int index) {
        return this.paras[index];
    }

    public int getParaLength() {
        return this.paras.length;
    }

    public String getTransitionName(int index) {
        return this.transitionnames[index];
    }

    public int getTransitionNameLength() {
        return this.transitionnames.length;
    }
}
