package com.fr.stable;

import javax.servlet.http.HttpServletRequest;

/**
 * How a template is shown and run: page view, write (fill-in), form...
 */
public interface Actor {

    /** The kind of view panel: "page", "write"... */
    String panelType();

    /** The path of the view's main script. */
    String mainJavaScriptPath();

    boolean isPageByPage(HttpServletRequest req);

    boolean shouldNotBeScale();

    boolean canBeUseForSchedule();
}
