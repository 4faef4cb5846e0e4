package com.fr.view.module;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.module.BaseModule;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.fun.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * The data-analysis (view) mode: registers the "view" actor and the service of op fr_view (sort,
 * filter and content of analysis sheets; the service itself checks the DATA_ANALYSIS licence).
 * Both are registered by class name when they are there.
 */
public class ViewModule extends BaseModule {

    private static final String ACTOR = "com.fr.stable.ViewActor";
    private static final String[] SERVICES = {
            "com.fr.web.core.action2.FrViewService",
    };

    public void start() {
        super.start();
        // Registration happens after the base module has started.
        init();
    }

    /** Registers the view actor. */
    public void init() {
        Object actor = newByName(ACTOR);
        // newByName gives null for a missing class, and null is no Actor, so nothing is registered
        // then.
        if (actor instanceof Actor) {
            ActorFactory.registerActor("view", (Actor) actor);
        }
    }

    public Service[] service4Register() {
        List<Service> list = new ArrayList<Service>();
        for (int i = 0; i < SERVICES.length; i++) {
            Object o = newByName(SERVICES[i]);
            if (o instanceof Service) {
                list.add((Service) o);
            }
        }
        // Empty when no service class is there.
        return list.toArray(new Service[list.size()]);
    }

    private static Object newByName(String className) {
        try {
            // Needs a no-argument constructor the caller may access; otherwise newInstance throws
            // and the class counts as not there.
            return GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            FRContext.getLogger().info("Not there: " + className);
            return null;
        }
    }
}
