package com.fr.stable.core;

/**
 * A listener to extend that does nothing until propertyChange is overridden.
 */
public abstract class PropertyChangeAdapter implements PropertyChangeListener {

    /**
     * Does nothing. A subclass overrides it to react.
     */
    public void propertyChange() {
    }
}
