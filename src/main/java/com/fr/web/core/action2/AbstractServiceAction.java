/*
 * Adapts the Service entry point for subclasses. The four-argument process drops the session ID
 * and op, then forwards to the abstract two-argument process that each subclass implements.
 */
package com.fr.web.core.action2;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServiceAction implements Service {

    public void process(HttpServletRequest request, HttpServletResponse response,
                        String sessionID, String op) throws Exception {
        process(request, response);
    }

    public abstract void process(HttpServletRequest request, HttpServletResponse response) throws Exception;

}
