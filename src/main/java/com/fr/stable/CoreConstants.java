package com.fr.stable;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * Constants for measuring text away from a screen.
 */
public class CoreConstants {

    /** Measures text at 72 dpi with anti-aliasing and fractional metrics, as painted output is drawn. */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(new AffineTransform(), true, true);
}
