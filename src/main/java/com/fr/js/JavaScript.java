package com.fr.js;

import com.fr.stable.web.Repository;

/**
 * A piece of browser script attached to a cell or widget (a hyperlink, an event handler).
 */
public interface JavaScript {

    /** The script text to run in the browser for the request the repository stands for. */
    String createJS(Repository repo);
}
