package com.fr.report.module;

import com.fr.base.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.fun.Service;
import com.fr.stable.module.Module;
import com.fr.web.core.action2.EmbedResourceHandler;
import com.fr.web.core.action2.ErrorPageHandler;
import com.fr.web.core.action2.FileTreeService;
import com.fr.web.core.action2.FrAuthService;
import com.fr.web.core.action2.JsUnitTestAction;
import com.fr.web.core.action2.PrivilegeFilterAction;
import com.fr.web.core.action2.ResourceWriter;
import com.fr.web.core.action2.WebUnitResourceAction;

/**
 * The report engine's module, the one a servlet starts: it registers the services that no other
 * module registers, starts the sub-modules that are there, then calls startFinish.
 */
public class EngineModule extends BaseModule {

    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                ErrorPageHandler.getInstance(),
                new WebUnitResourceAction(),
                new JsUnitTestAction(),
                ResourceWriter.getInstance(),
                EmbedResourceHandler.getInstance(),
                new FrAuthService(),
                new FileTreeService(),
                new PrivilegeFilterAction(),
        });
    }

    public void start() {
        BaseSessionFilterParameterManager.registerFilterParameters(filterParameters4BaseSession());
        super.start();
        ModuleContext.startModule(Module.PAGE_MODULE);
        ModuleContext.startModule(Module.CHART_MODULE);
        ModuleContext.startModule(Module.WRITE_MODULE);
        ModuleContext.startModule(Module.FORM_MODULE);
        ModuleContext.startModule(Module.REMOTE_MODULE);
        startFinish();
    }

    /**
     * Request parameters that a base session leaves out.
     */
    public String[] filterParameters4BaseSession() {
        return new String[0];
    }

    /**
     * Called when the engine and its sub-modules have started.
     */
    public void startFinish() {
    }
}
