package com.fr.web.core.action2;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles a request on behalf of a module (the login UI of a form module).
 */
public interface ActionHandler {

    /**
     * The handler used while no module registers one: it does nothing.
     */
    ActionHandler DEFAULT = new ActionHandler() {
        // Writes nothing at all, so a request that reaches the default handler gets an empty
        // response.
        public void handle(HttpServletRequest req, HttpServletResponse res) {
        }
    };

    void handle(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
