/*
 * Engine module for the FS platform that appends its own web services to the parent module's list.
 * On startFinish it runs a fixed sequence. First it loads FS data when FS is in use, then
 * registers the privilege bridge and remote-design authentication, and runs a one-time config
 * upgrade. Next it registers its own and every known plate's scripts, styles and locale files,
 * initialising each plate. Finally it starts the process bridge when one can be created. stop
 * releases the config and then each plate.
 */
package com.fr.fs;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.web.service.ExternalSourceService;
import com.fr.fs.web.service.FSEntryService;
import com.fr.fs.web.service.FSLoadService;
import com.fr.fs.web.service.FSMainService;
import com.fr.fs.web.service.FSManagerService;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.fs.web.service.FSSetService;
import com.fr.fs.web.service.FSSystemExamineService;
import com.fr.fs.web.service.FSTouchService;
import com.fr.fs.web.service.FSUtilService;
import com.fr.fs.web.service.PlatformEntryService;
import com.fr.fs.web.service.jsonp.FSJsonpService;
import com.fr.fs.web.service.remotedesign.FSRemoteDesignService;
import com.fr.general.FRLogger;
import com.fr.remote.module.RemoteDesignUserAuthorityProvider;
import com.fr.report.module.EngineModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.action2.ActionHandler;
import com.fr.write.ProcessProvider;

import java.util.Iterator;

public class FSModule extends EngineModule {
	/**
	 * Makes compatible() act at most once per instance. It is set even when the version check
	 * skips the upgrade or the upgrade throws.
	 */
	private boolean hasUpdated = false;
	@Override
	public Service[] service4Register() {
		// The parent's services come first and the FS services are appended after them.
		return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FSOpenEntryService(), new FSEntryService(),new FSMainService(),
                new FSSetService(), new FSManagerService(), new FSUtilService(),
                new FSSystemExamineService(), new FSLoadService(), new FSTouchService(),
                new PlatformEntryService(), new ExternalSourceService(), new FSRemoteDesignService(),
                new FSJsonpService()
        });
	}

    public void registerData() {
        // Binds the "FServicePrivilege" description to FSBridge. It also makes remote design
        // authenticate users through the username/password provider.
        StableFactory.registerObDescription("FServicePrivilege", FSBridge.class);
        RemoteDesignUserAuthorityProvider.setAuthentication(UserNamePassWordFSAuthenticationProvider.getInstance());
    }

    @Override
    public String[] filterParameters4BaseSession() {
        return new String[]{"fr_fs_auth_key"};
    }

	@Override
    public void startFinish() {
        // Only data loading depends on FS being in use; every later step runs either way.
        if (FSContext.isUseFS()) {
            FSContext.initData();
        }

        registerData();

        this.compatible();

        StableFactory.registerFSJavaScriptFiles4WebClient(getFSJavaScriptFiles4WebClient());
        StableFactory.registerFSCssFiles4WebClient(getFSCssFiles4WebClient());

        // Covers only plates already in PlateFactory at this point. A plate added later gets no
        // resource registration and no initData call from here.
        for (Iterator iterator = PlateFactory.plateNameIterator(); iterator.hasNext(); ) {
            FSPlate fsPlate = PlateFactory.getPlateWithPlateName((String) iterator.next());
            StableFactory.registerFSJavaScriptFiles4WebClient(fsPlate.getPlateJavaScriptFiles4WebClient());
            StableFactory.registerFSCssFiles4WebClient(fsPlate.getPlateCssFiles4WebClient());
            StableFactory.registerLocaleFile(fsPlate.getLocaleFile());
            fsPlate.initData();
        }
        
        // The bridge is looked up by name; a null result means none is available, and process init
        // is skipped.
        Object processBridge = StableFactory.createNewObject("processBridge");
        if(processBridge != null)
        	((ProcessProvider)processBridge).init();
    }

	private void compatible() {
		// Runs only for configs whose stored XML version is below 20140501. It picks the
		// FS-specific or platform-only step by whether FS is supported, then runs the common step.
		// Last, it writes the updated config back through the current environment.
		if (!hasUpdated && FSConfig.getInstance().getXmlVersion() < 20140501L) {
			boolean isSupport = this.isSupportFS();
			try {
				if (!isSupport) {
					FSCompatible.getInstance().makePlatFormCompatible();
				} else {
					FSCompatible.getInstance().makeFSCompatible();
				}
				FSCompatible.getInstance().makeCompatible();
				com.fr.base.FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		hasUpdated = true;
	}
	
    private boolean isSupportFS() {
        return FSRegisterForBI.isSupportFS();
	}

	private String[] getFSJavaScriptFiles4WebClient() {
        // Registered in this order. The jQuery UI draggable file relies on the core, widget and
        // mouse files listed before it.
        return new String[]{
                "/com/fr/fs/web/js/fsbase.js",
                "/com/fr/fs/web/js/fsdesign.js",
                "/com/fr/web/core/js/jscroll.js",
                "/com/fr/fs/web/js/widget/fs.tree.js",
                "/com/fr/fs/web/js/widget/fs.tab.js",
                "/com/fr/fs/web/js/widget/fs_light_grid.js",
                "/com/fr/fs/web/js/widget/fs_widget.js",
                "/com/fr/fs/web/js/fstools.js",
                "/com/fr/web/core/js/ui/jquery.ui.core.js",
                "/com/fr/web/core/js/ui/jquery.ui.widget.js",
                "/com/fr/web/core/js/ui/jquery.ui.mouse.js",
                "/com/fr/web/core/js/ui/jquery.ui.position.js",
                "/com/fr/web/core/js/ui/jquery.ui.draggable.js",
                "/com/fr/fs/web/js/widget/fs.tabletree.js"
        };
    }

    private String[] getFSCssFiles4WebClient() {
        return new String[] {
                "/com/fr/fs/web/css/fs.css",
                "/com/fr/fs/web/css/base.css",
                "/com/fr/web/core/css/redmond/jquery-ui.custom.css"
                
        };
    }

    @Override
    public void stop() {
        // Config is released before the plates. Any Throwable is caught and only its message is
        // logged, and a plate that throws ends the loop for the plates after it.
        try{
            FSConfig.release();
            for (Iterator iterator = PlateFactory.plateNameIterator(); iterator.hasNext(); ) {
                FSPlate fsPlate = PlateFactory.getPlateWithPlateName((String) iterator.next());
                fsPlate.release();
            }
        }catch (Throwable e){
            FRContext.getLogger().error("shutdown fs module schedule failed" + e.getMessage());
        }
    }

    @Override
	public boolean isNeedReleaseResource() {
		return true;
	}

	@Override
    public ActionHandler loginUIExecutor4Register() {
        // Login pages for this module are handled by the form login executor from BaseFactory.
        return BaseFactory.getFormLoginUIExecutor();
    }
}
