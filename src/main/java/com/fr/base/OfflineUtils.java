package com.fr.base;

import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Answers for the offline write page (a report saved to a local file that talks to the server
 * through script tags): the answer is script calling the page's callback with the data.
 */
public class OfflineUtils {

    private static final String CALLBACK = "callback";

    private OfflineUtils() {
    }

    /**
     * Writes the data (JSON text or a JSON value) for the offline page: as the argument of the
     * request's "callback" function when it names one, else as it is; then closes the writer.
     */
    public static void offlineWrite(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, Object data) {
        String callback = WebUtils.getHTTPRequestParameter(req, CALLBACK);
        // Null data is written as the literal null.
        String text = data == null ? "null" : data.toString();
        // A callback that is not an identifier path, such as cb or ns.cb, is ignored, and the data
        // goes out without a wrapper.
        if (StringUtils.isNotBlank(callback) && callback.matches("[A-Za-z_$][\\w$.]*")) {
            res.setContentType("text/javascript;charset=UTF-8");
            writer.print(callback + "(" + text + ");");
        } else {
            // The content type stays whatever the caller set.
            writer.print(text);
        }
        writer.flush();
        // The writer is closed here, so callers must not write to it afterwards.
        writer.close();
    }
}
