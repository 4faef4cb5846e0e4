package com.fr.process.web.services;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Helpers of the process services.
 */
public class ProcessServiceUtils {

    private ProcessServiceUtils() {
    }

    /**
     * Answers the request with the text (JSON, "success", "close"...).
     */
    public static void writeBack(HttpServletResponse res, String text) throws Exception {
        // The text is sent as text/html in UTF-8 whatever it holds, JSON included.
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(text);
        writer.flush();
        // Closing ends the response, so nothing should be written to it after writeBack.
        writer.close();
    }

    /**
     * Answers the request with the number (an id).
     */
    public static void writeBack(HttpServletResponse res, long value) throws Exception {
        // For example, -1 goes out as the text "-1".
        writeBack(res, String.valueOf(value));
    }
}
