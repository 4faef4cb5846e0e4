package com.fr.stable.core;

/**
 * Told that a property of the object it listens to has changed.
 */
public interface PropertyChangeListener {

    /**
     * No argument says which property changed, so the listener has to read the object again.
     */
    void propertyChange();
}
