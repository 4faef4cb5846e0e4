package com.fr.stable;

/**
 * Told when the current Env changes (or is about to change).
 */
public interface EnvChangedListener {

    /**
     * No old or new Env is passed in; the listener has to look up the current one.
     */
    void envChanged();
}
