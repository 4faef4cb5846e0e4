package com.fr.module;

import com.fr.stable.module.Module;

/**
 * The root of the modules: starting and stopping do nothing by themselves.
 */
public abstract class TopModule implements Module {

    public void start() {
    }

    public void stop() {
    }

    public boolean isNeedReleaseResource() {
        // There is nothing to release on stop.
        return false;
    }
}
