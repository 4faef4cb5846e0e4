/*
 * Writes the help site URL held in Consts.HELP_URL as the plain response body, for requests that
 * need no session.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.stable.Consts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取帮助文档的URL
 */
public class HelpWebsiteCMD extends ActionNoSessionCMD{

    public String getCMD() {
        return "get_help_website";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String helpUrl;
        try {
            helpUrl = Consts.HELP_URL;
            PrintWriter writer = WebUtils.createPrintWriter(res);
            // Concatenating with "" makes a null constant print as the text "null" instead of
            // throwing.
            writer.write(helpUrl+"");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }
}
