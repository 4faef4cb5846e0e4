/*
 * Abstract module whose start step first runs the parent module's start and then loads
 * subclass-supplied pieces into process-wide static registries. These pieces are services, weblet
 * creators, an attachment ID creator, lists of script, chart, mobile and CSS files for web
 * clients, unit test files, locale files and an optional login handler. Subclasses supply each
 * piece through an abstract hook, and start reads the hooks once in a fixed order. Services and
 * file lists from ExtraClassManager are registered alongside the module's own. Last, the module
 * reports itself started to ModuleContext.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.base.ModuleContext;
import com.fr.file.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.WebFileImporter;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.action2.RequestHandlerHolder;
import com.fr.web.core.action2.ActionHandler;
import com.fr.web.core.action2.WebAttachmentIDCreator;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

public abstract class ServerModule extends TopModule {

    public void start() {
        // The parent start runs first, so anything it sets up is in place before any registration
        // below.
        super.start();

        // 初始化默认的Factory.
        StableFactory.registerDefaultNameSpace(DefaultNameSpace.getInstance());

        //注册自身及扩展中定义的Service
        ReportDispatcher.registerGroupService((Service[]) ArrayUtils.addAll(service4Register(), ExtraClassManager.getInstance().getServices()));

        //注册WebUI的Creator
        WebletCreator[] creators = webletCreator4Register();
        // Creators are registered in array order; a null array from the hook would throw here on
        // the length read.
        for (int i = 0; i < creators.length; i++) {
            WebletFactory.registerWebletCreator(creators[i]);
        }

        StableFactory.registerAttachmentIDCreator(new WebAttachmentIDCreator());

        // The extension importer is fetched once and reused for both the script and CSS lists.
        // When it is null, only the module's own files are registered, and they always go in
        // before the importer's files.
        WebFileImporter webFileImporter = ExtraClassManager.getInstance().getWebFileImporter();
        StableFactory.registerFiles4WebClient(getFiles4WebClient());
        if (webFileImporter != null) {
            StableFactory.registerFiles4WebClient(webFileImporter.getFiles4WebClient());
        }
        StableFactory.registerChartFiles4WebClient(getChartFiles4WebClient());
        StableFactory.registerChartFiles4IEWebClient(getChartFiles4IEWebClient());
        StableFactory.registerFiles4MobileWebClient(getFiles4MobileWebClient());
        StableFactory.registerCssFiles4WebClient(getCssFiles4WebClient());
        if (webFileImporter != null) {
            StableFactory.registerCssFiles4WebClient(webFileImporter.getCssFiles4WebClient());
        }
        StableFactory.registerCssFiles4MobileWebClient(getCssFiles4MobileWebClient());
        WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());

        StableFactory.registerLocaleFile(getLocaleFile());

        // The hook is called twice, once for the check and once for the value passed on, so an
        // override should return the same handler both times. With the default null, the request
        // handler holder is left as it was.
        if (loginUIExecutor4Register() != null) {
            RequestHandlerHolder.setHandler(loginUIExecutor4Register());
        }

        //告诉ModuleContext模块start完毕
        ModuleContext.registerStartedModule(ServerModule.class.getName());

    }

    /**
     * Services from this module, which start merges with extension services.
     */
    public abstract Service[] service4Register();

    /**
     * 需要注册的WebletCreator
     *
     * @return WebletCreator数组.
     */
    public abstract WebletCreator[] webletCreator4Register();

    /**
     * 需要在WebUnitTest页面显示的文件
     *
     * @return 文件名.
     */
    public abstract String[] getFiles4WebUnitTest();


    /**
     * 需要在WebClient页面显示的文件
     *
     * @return 文件名.
     */

    public abstract String[] getFiles4WebClient();

    public abstract String[] getChartFiles4WebClient();

    public abstract String[] getChartFiles4IEWebClient();

    public abstract String[] getFiles4MobileWebClient();

    public abstract String[] getCssFiles4WebClient();

    public abstract String[] getCssFiles4MobileWebClient();

    public abstract String[] getLocaleFile();

    /**
     * Optional hook; the default null makes start skip setting a login handler.
     */
    public ActionHandler loginUIExecutor4Register() {
        return null;
    }
}
