package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.stable.module.Module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts modules by class name, once each, and stops them in reverse order.
 */
public class ModuleContext {

    private static Map<String, Module> modules = new LinkedHashMap<String, Module>();

    private static List<String> startedModules = new ArrayList<String>();

    private ModuleContext() {
    }

    /**
     * Starts the module of that class unless it runs already; a module that isn't there is logged and skipped.
     */
    public static synchronized Module startModule(String className) {
        // Modules are keyed by class name, so a module already present is returned without a
        // second start.
        if (modules.containsKey(className)) {
            return modules.get(className);
        }
        Module module;
        try {
            module = (Module) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            FRLogger.getLogger().info("Module not found: " + className);
            // Callers get null both for a missing class and for one that cannot be created.
            return null;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
        // The module is recorded before start, so a call for the same class from inside start
        // returns this instance; the lock is reentrant. If start throws, the entry stays and no
        // later call retries.
        modules.put(className, module);
        module.start();
        return module;
    }

    /**
     * Called by a module when its start is done.
     */
    public static synchronized void registerStartedModule(String name) {
        startedModules.add(name);
    }

    /**
     * Stops every started module, the last started first.
     */
    public static synchronized void stopModules() {
        // Stop order comes from the modules map in creation order, reversed, not from
        // startedModules.
        List<Module> started = new ArrayList<Module>(modules.values());
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).stop();
        }
        // After clearing, startModule creates new instances again.
        modules.clear();
        startedModules.clear();
    }
}
