package com.fr.base.core;

import com.fr.base.Style;

/**
 * Small changes of a style used when building reports in code.
 */
public class StyleUtils {

    private StyleUtils() {
    }

    /**
     * The style with its font set to the size in points.
     */
    public static Style setReportFontSize(Style style, float size) {
        // The new size is carried by the returned style. Keep it rather than the argument.
        return style.deriveFRFont(style.getFRFont().applySize(size));
    }
}
