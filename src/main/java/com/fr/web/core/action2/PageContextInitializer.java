package com.fr.web.core.action2;

import com.fr.page.PagePainter;
import com.fr.stable.bridge.StableFactory;

/**
 * Readies what writing report pages needs, once: the page painter that paints a page as an image
 * (pages shown as pictures, image and print exports) under the name the page writers ask for.
 */
public class PageContextInitializer {

    private static boolean initialized = false;

    private PageContextInitializer() {
    }

    /**
     * Synchronized, so two first requests do not both register.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        StableFactory.registerObDescription("PagePainter", PagePainter.class);
        // Set only after registering, so if registering throws, a later call tries again.
        initialized = true;
    }
}
