package com.fr.remote.module;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.module.BaseModule;
import com.fr.stable.fun.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote design: registers the service a designer on another machine talks to
 * (op=fr_remote_design: list, read and save templates and data settings of this server). Its
 * users are checked by RemoteDesignUserAuthorityProvider's authentication.
 */
public class RemoteModule extends BaseModule {

    /**
     * Each class is loaded by name. If it cannot be loaded or built, it is logged and skipped, and
     * registration goes on without it.
     */
    private static final String[] SERVICES = {
            "com.fr.web.core.action2.RemoteDesignService",
    };

    public Service[] service4Register() {
        List<Service> list = new ArrayList<Service>();
        for (int i = 0; i < SERVICES.length; i++) {
            try {
                // Needs an accessible no-argument constructor; otherwise the exception is caught
                // below.
                Object o = GeneralUtils.classForName(SERVICES[i]).getDeclaredConstructor().newInstance();
                // A loaded object that is not a Service is dropped without a log line.
                if (o instanceof Service) {
                    list.add((Service) o);
                }
            } catch (Throwable e) {
                FRContext.getLogger().info("Not there: " + SERVICES[i]);
            }
        }
        // May be empty, but never null.
        return list.toArray(new Service[list.size()]);
    }
}
