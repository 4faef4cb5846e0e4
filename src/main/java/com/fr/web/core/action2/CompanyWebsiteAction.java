/*
 * Answers get_company_website by writing the constant website URL as the response text.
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

public class CompanyWebsiteAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "get_company_website";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        try {
            // Concatenating with "" writes "null" rather than failing if the constant is null. IO
            // errors are only logged, so the client then gets no body.
            String url = Consts.WEBSITE_URL;
            PrintWriter out = WebUtils.createPrintWriter(res);
            out.write(url + "");
            out.flush();
            out.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }
}
