/*
 * Handles au_http_save. It builds an HttpAuthenticationProvider from the url parameter and
 * installs it in PrivilegeManager in place of the current provider. It then writes
 * PrivilegeManager out through the current environment and replies with the localized saved
 * message. The provider is set before writing, so the saved configuration includes it.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpAuthSaveAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            //把原来旧的HttpProvider设置为新的
        applyHttpProvider(req, res);

        //写入文件
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());

        //返回一段成功的信息
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // The message is sent after the write, so a failed write throws before any success text is
        // produced.
        pw.print(Inter.getLocText("Saved_successfully"));
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {

        return "au_http_save";
    }

    /**
     * 把新的HttpProvider设置到PrivilegeManager中去
     *
     */
    private void applyHttpProvider(HttpServletRequest req, HttpServletResponse res) {
        AuthenticationProvider httpProvider = createHttpProvider(req, res);
        // The new provider replaces whatever provider was active, whatever its type.
        PrivilegeManager.getInstance().setAuthenticationProvider(httpProvider);
    }

    /**
     * 构造http provider
     *
     */
    private AuthenticationProvider createHttpProvider(HttpServletRequest req, HttpServletResponse res) {
        HttpAuthenticationProvider httpProvider = new HttpAuthenticationProvider();
        try {
            String url = WebUtils.getHTTPRequestParameter(req,"url");
            // If reading the url throws, the error is logged and the provider is still returned
            // without a url, and it still replaces the current one.
            httpProvider.setUrl(url);
        } catch (Exception e){
        	FRContext.getLogger().error(e.getMessage(), e);
        }

        return httpProvider;
    }
}
