/*
 * Renders request errors to the HTTP response. The two shorter overloads pass on to the
 * four-argument error, which builds a map of the encoded message, stack trace, charset and
 * constants. It then either answers a frload request with a script alert or fills a page template.
 * A configured error template is tried first through userDefineHandler, and any exception there
 * falls back to the built-in iframe page.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.Consts;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Default Error handler.
 */
public class DefaultErrorHandler implements ErrorHandler{
    public void error(HttpServletRequest request, HttpServletResponse response, Throwable e) {
        error(request, response, e.getMessage(), e);
    }

    public void error(HttpServletRequest request, HttpServletResponse response, String message) {
        error(request, response, message, null);
    }

    /**
     * 具体的请求错误
     * @param request      请求
     * @param response     响应
     * @param message      错误信息
     * @param e            错误
     */
    public void error(HttpServletRequest request, HttpServletResponse response, String message, Throwable e) {
        Map errorMap = new HashMap();
        // A null message becomes empty, so the encoding and the alert text below have a string to
        // work on.
        message = message == null ? "" : message;
        errorMap.put("message", CodeUtils.htmlEncode(CodeUtils.cjkEncode(message)));
        errorMap.put("duration", Consts.HISTORY);
        errorMap.put("companyname", Consts.COMPANY_NAME);
        try {
            // Requests carrying frload get a bare script alert instead of an HTML page, and return
            // before the stack trace or template is built.
            if (request.getParameter("frload") != null) {
                PrintWriter printWriter = WebUtils.createPrintWriter(response);
                // escape backslashes before quotes so the message cannot leave the JS string literal
                printWriter.println("alert(\"" + message.replace("\\", "\\\\").replaceAll("\"", "\\\\\"") + "\")");
                printWriter.flush();
                printWriter.close();
                return;
            }
            if (e != null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(stringWriter);
                e.printStackTrace(pw);
                // The stack trace is encoded the same way as the message before it goes into the
                // page.
                errorMap.put("exception", CodeUtils.htmlEncode(CodeUtils.cjkEncode(stringWriter.toString())));
                pw.flush();
                pw.close();
            }
            errorMap.put("charset", CodeUtils.htmlEncode(ConfigManager.getInstance().getServerCharset()));
            String errorTemplate = "/com/fr/web/core/errorIframe.html";
            if (StringUtils.isNotEmpty(ConfigManager.getInstance().getErrorTemplate())) {
                try {
                    // Any failure here, including a missing Env, writes the built-in page instead
                    // and logs only the exception message.
                    userDefineHandler(request, response, errorMap);
                } catch (Exception ex) {
                    WebUtils.writeOutTemplate(errorTemplate, response, errorMap);
                    FRContext.getLogger().error(ex.getMessage());
                }
            } else {
                WebUtils.writeOutTemplate(errorTemplate, response, errorMap);
            }
        } catch (IOException ex) {
            // An IOException from writing the response is logged at server level, and nothing more
            // is sent.
            FRContext.getLogger().errorWithServerLevel(ex.getMessage(), ex);
        }
    }

    /**
     * 处理errorPg定义的错误模板
     * @param request   请求
     * @param response  响应
     * @param errorMap  map
     * @throws Exception  异常
     */
    private static void userDefineHandler(HttpServletRequest request, HttpServletResponse response, Map errorMap)
            throws Exception {
        Env env = FRContext.getCurrentEnv();
        if (env == null){
            throw new IllegalStateException("Env is null..");
        }
        
        String errorTemplate = ConfigManager.getInstance().getErrorTemplate();
        // A template not ending in .html is treated as a URL to redirect to. For example, /err
        // under context path /app becomes /app/err, which is passed as redirectURL to the built-in
        // post-redirect page.
        if (StringUtils.isNotEmpty(errorTemplate) && !errorTemplate.endsWith(".html")){
        	if (errorTemplate.length() > 0 && errorTemplate.charAt(0) == '/'){
        		errorTemplate = request.getContextPath() + errorTemplate;
        	}
            errorMap.put("redirectURL", errorTemplate);
            errorTemplate = "/com/fr/web/core/errorPostRedirect.html";
            WebUtils.writeOutTemplate(errorTemplate, response, errorMap);
        } else {
	        String path = env.getPath();
	        // An .html template is resolved against the parent directory of the current Env path,
	        // read as GBK and filled with the error map.
	        File figure = new File(StableUtils.pathJoin(new String[]{new File(path).getParent(), errorTemplate}));
	        PrintWriter writer = WebUtils.createPrintWriter(response);
	        TemplateUtils.dealWithTemplate(new FileInputStream(figure), "GBK", writer, errorMap);
	        writer.flush();
	        writer.close();
        }
    }
}
