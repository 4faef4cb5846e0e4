package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.ModuleContext;
import com.fr.stable.module.Module;
import com.fr.web.core.ReportDispatcher;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report server's servlet: it sets the Env to the server's folder, starts the module and hands
 * every request to the dispatcher.
 */
public class ReportServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * The class name of the module this servlet starts.
     */
    public String moduleToStart() {
        return Module.ENGINE_MODULE;
    }

    /**
     * The Env is the folder of the init-param env, else of the system property fr.env, else WEB-INF.
     */
    public void init() throws ServletException {
        super.init();
        String path = getInitParameter("env");
        if (path == null) {
            // The fallback is the real path of WEB-INF, so without the init-param and the system
            // property the Env is that folder of the deployed application.
            path = System.getProperty("fr.env", getServletContext().getRealPath("/WEB-INF"));
        }
        // The Env is set before the module starts, so the module starts with the server's folder
        // already in place.
        FRContext.setCurrentEnv(new LocalEnv(path));
        ModuleContext.startModule(moduleToStart());
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Every HTTP method goes to the dispatcher, because service is overridden and the
        // per-method handlers are never reached.
        ReportDispatcher.dealWithRequest(req, res);
    }

    public void destroy() {
        // Modules are stopped before the servlet itself is destroyed.
        ModuleContext.stopModules();
        super.destroy();
    }
}
