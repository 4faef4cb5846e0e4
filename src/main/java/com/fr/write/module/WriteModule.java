/*
 * Plugs the write (fill-in) feature into the module system. Registration adds the write web
 * services to the parent's list, and start runs the parent start before init. Init registers the
 * "write" actor, the ReportWriteAttr XML description and named classes in StableFactory, so other
 * code can look them up by key. Stop only cancels the static report-process cleanup timer.
 */
package com.fr.write.module;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.WClassVerifier;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.action2.CustomEventAction;
import com.fr.web.core.action2.ReportWebService;
import com.fr.web.core.action2.WebWriteService;
import com.fr.web.core.action2.WriteSessionService;
import com.fr.web.core.action2.WriteAttachService;
import com.fr.web.core.action2.ReportProcessManager;
import com.fr.web.core.action2.ReportProcessService;
import com.fr.web.core.process.ProcessBridge;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.write.cal.WB;
import com.fr.write.io.exporter.WriteHTMLExporter;

public class WriteModule extends BaseModule {

    @Override
    public Service[] service4Register() {
        // The write services are appended after the parent's services, so the parent's come first
        // in the returned array.
        return (Service[]) ArrayUtils.addAll(super.service4Register(),
                new Service[]{
                        new ReportWebService(),
                        new WebWriteService(),
                        new WriteSessionService(),
                        new ReportProcessManager(),
                        new ReportProcessService(),
                        new WriteAttachService(),
                        new CustomEventAction(),

                }
        );
    }

    public void start() {
        super.start();
        init();
    }

    @Override
    public void stop() {
        try {
            // The timer is static and may still be null if the process manager never created it,
            // hence the check.
            if (ReportProcessManager.cleanupTimer != null) {
                ReportProcessManager.cleanupTimer.cancel();
            }
        } catch (Throwable e) {
            // Any failure is logged without its cause, so stop never throws.
            FRContext.getLogger().error("cancel timer-2 failed");
        }
    }

    public void init() {
        // Registered under the key "write", the key callers use to get this actor from the
        // factory.
        ActorFactory.registerActor("write", new WriteActor());

        registerXML4Write();
        registerData4Write();
    }

    @Override
    public String[] getFiles4WebClient() {
        // Adds no extra client files; the result equals the parent's list.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(),
                new String[]{
                }
        );
    }

    /**
     * 注册xml节点
     */
    private void registerXML4Write() {

        StableFactory.registerXMLDescription("ReportWriteAttr", new ReportWriteAttr());
    }

    private void registerData4Write() {
        // Each class is registered under a string key so that modules without a compile-time
        // dependency can obtain it by that name.
        StableFactory.registerObDescription("WB", WB.class);
        StableFactory.registerObDescription("WriterHTMLExporter", WriteHTMLExporter.class);
        StableFactory.registerObDescription("WebWriteByPageReportCase", WebWriteByPageReportCase.class);

        StableFactory.registerObDescription("ReportWriteAttr", ReportWriteAttr.class);
        StableFactory.registerObDescription("BuiltInSQLSubmiter", BuiltInSQLSubmiter.class);
        StableFactory.registerObDescription("WClassSubmiter", WClassSubmiter.class);
        StableFactory.registerObDescription("WClassVerifier", WClassVerifier.class);
        StableFactory.registerObDescription("ValueVerifier", ValueVerifier.class);

        // Unlike the other keys this one starts lowercase, so lookups must use exactly
        // "processBridge".
        StableFactory.registerObDescription("processBridge", ProcessBridge.class);

    }

    public String getInterNationalName() {
        // The display name is looked up from locale resources under the key "writeModule".
        return Inter.getLocText("writeModule");
    }
}
