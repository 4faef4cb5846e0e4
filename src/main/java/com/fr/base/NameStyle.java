package com.fr.base;

/**
 * A style that stands for one of the server's named global styles (config.xml Styles); the
 * unnamed one, given when no global style matches a name, looks like the default style.
 */
public class NameStyle extends Style {

    private static final long serialVersionUID = 1L;

    /**
     * Instances come only from getInstance.
     */
    private NameStyle() {
    }

    public static NameStyle getInstance() {
        // Each call returns a new instance; none is shared.
        return new NameStyle();
    }
}
