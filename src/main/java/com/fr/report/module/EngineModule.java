package com.fr.report.module;

import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.record.DBRecordManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.fun.Service;
import com.fr.stable.module.Module;
import com.fr.web.core.action2.AppletService;
import com.fr.web.core.action2.BaseService;
import com.fr.web.core.action2.ClusterRedirector;
import com.fr.web.core.action2.EcpAction;
import com.fr.web.core.action2.EmailWidgetAction;
import com.fr.web.core.action2.FrEmailService;
import com.fr.web.core.action2.EmbedResourceHandler;
import com.fr.web.core.action2.ErrorPageHandler;
import com.fr.web.core.action2.FileTreeService;
import com.fr.web.core.action2.FlashPrintService;
import com.fr.web.core.action2.FrAuthService;
import com.fr.web.core.action2.FrDialogService;
import com.fr.web.core.action2.FrLogService;
import com.fr.web.core.action2.JsUnitTestAction;
import com.fr.web.core.action2.LayoutTemplateAction;
import com.fr.web.core.action2.MobileReportShowAction;
import com.fr.web.core.action2.PrivilegeFilterAction;
import com.fr.web.core.action2.PrivilegeService;
import com.fr.web.core.action2.RegIntranetAction;
import com.fr.web.core.action2.ResourceWriter;
import com.fr.web.core.action2.ServerConfigService;
import com.fr.web.core.action2.WebUnitResourceAction;
import com.fr.web.core.reserve.ExportService;

/**
 * The report engine's module, the one a servlet starts: it registers the services that no other
 * module registers, starts the sub-modules that are there, then calls startFinish.
 */
public class EngineModule extends BaseModule {

    public Service[] service4Register() {
        // These services are added after those the base module returns.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                ErrorPageHandler.getInstance(),
                new WebUnitResourceAction(),
                new JsUnitTestAction(),
                ResourceWriter.getInstance(),
                EmbedResourceHandler.getInstance(),
                new FrAuthService(),
                new FileTreeService(),
                new PrivilegeFilterAction(),
                new PrivilegeService(),
                RegIntranetAction.getInstance(),
                BaseService.getInstance(),
                ClusterRedirector.getInstance(),
                new FrDialogService(),
                new AppletService(),
                new FlashPrintService(),
                new EcpAction(),
                new ServerConfigService(),
                new FrLogService(),
                new ExportService(),
                new EmailWidgetAction(),
                new FrEmailService(),
                new MobileReportShowAction(),
                new LayoutTemplateAction(),
        });
    }

    public void start() {
        // The filter parameters are registered before super.start(), so they are in place while
        // the base module starts.
        BaseSessionFilterParameterManager.registerFilterParameters(filterParameters4BaseSession());
        super.start();
        // visits and errors are kept in the record database (the platform database)
        FRContext.getLogger().initRecord(new DBRecordManager());
        // Sub-modules start one after another in this order. startFinish runs only after all of
        // them have started.
        ModuleContext.startModule(Module.PAGE_MODULE);
        ModuleContext.startModule(Module.CHART_MODULE);
        ModuleContext.startModule(Module.WRITE_MODULE);
        ModuleContext.startModule(Module.VIEW_MODULE);
        ModuleContext.startModule(Module.FORM_MODULE);
        ModuleContext.startModule(Module.REMOTE_MODULE);
        startFinish();
    }

    /**
     * Request parameters that a base session leaves out.
     */
    public String[] filterParameters4BaseSession() {
        // By default a base session leaves no request parameter out. Subclasses return the ones to
        // leave out.
        return new String[0];
    }

    /**
     * Called when the engine and its sub-modules have started.
     */
    public void startFinish() {
    }
}
