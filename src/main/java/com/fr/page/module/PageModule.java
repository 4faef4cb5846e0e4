package com.fr.page.module;

import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.general.GeneralUtils;
import com.fr.module.BaseModule;
import com.fr.page.ArrayPageSet;
import com.fr.page.PageActor;
import com.fr.page.PageSetChain;
import com.fr.page.SheetPage;
import com.fr.page.SinglePagePrintable;
import com.fr.page.PageXmlOperator;
import com.fr.stable.ActorFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * The paged view of reports: registers the page makers and painters the engine asks the factory
 * for, the "page" and "nopage" actors, and the services that write pages, print previews and toolbar icons. Parts
 * that other code must make whole first (the painter, chart pages, the paper setting, the template
 * reportlet, the page services) are registered by class name when they are there.
 */
public class PageModule extends BaseModule {

    private static final String[] SERVICES = {
            "com.fr.web.core.action2.PageContentService",
            "com.fr.web.core.action2.PrintPreviewService",
    };

    public void start() {
        super.start();
        init();
    }

    /** Registers the page makers, painters and the page actor. */
    public void init() {
        StableFactory.registerObDescription("SheetPage", SheetPage.class);
        StableFactory.registerObDescription("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerObDescription("PageSetChain", PageSetChain.class);
        StableFactory.registerObDescription("SinglePagePrintable", SinglePagePrintable.class);
        StableFactory.registerObDescription("PageXmlOperator", PageXmlOperator.class);
        // These classes may be absent; a missing one is logged at info and skipped, so the module
        // still starts.
        registerByName("PagePainter", "com.fr.page.PagePainter");
        registerByName("TemplateReportlet", "com.fr.web.core.TemplateReportlet");
        registerByName("ClippedChartPage", "com.fr.page.ClippedChartPage");
        registerByName("PaperSetting", "com.fr.report.stable.PaperSetting");
        ActorFactory.registerActor(PageActor.TYPE, new PageActor());
        // the same view not shown page by page (__bypagesize__=false, the log pages)
        ActorFactory.registerActor("nopage", new PageActor() {
            public boolean isPageByPage(HttpServletRequest req) {
                return false;
            }
        });
    }

    public Service[] service4Register() {
        List<Service> list = new ArrayList<Service>();
        // the toolbar icons of the page's toolbar (op=toolbar_icon)
        list.add(IconManager.getIconManager());
        for (int i = 0; i < SERVICES.length; i++) {
            Object o = newByName(SERVICES[i]);
            // newByName gives null for a class that isn't there, and instanceof is false for null,
            // so absent or non-Service classes are left out.
            if (o instanceof Service) {
                list.add((Service) o);
            }
        }
        // The icon manager is always in the result, even when neither page service is.
        return list.toArray(new Service[list.size()]);
    }

    /**
     * Catches Throwable, not just ClassNotFoundException, so that a linkage error in a dependency
     * of the class doesn't stop the module either.
     */
    private static void registerByName(String key, String className) {
        try {
            StableFactory.registerObDescription(key, GeneralUtils.classForName(className));
        } catch (Throwable e) {
            FRContext.getLogger().info("Not registered (" + key + "): " + className);
        }
    }

    private static Object newByName(String className) {
        try {
            // The class needs a no-argument constructor this code can call; otherwise this logs
            // and gives null.
            return GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            FRContext.getLogger().info("Not there: " + className);
            return null;
        }
    }
}
