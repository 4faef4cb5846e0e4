package com.fr.web.core;

import com.fr.cache.AttachmentSource;
import com.fr.data.TableDataSource;
import com.fr.general.LogDuaration;
import com.fr.script.Calculator;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionProvider;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A client's session on the server (a report, a form): its parameters, attributes and the time it was last used.
 * SessionDealWith keeps the live ones under their session id.
 */
public abstract class SessionIDInfor implements Serializable, SessionProvider, LogDuaration {

    private static final long serialVersionUID = 1L;

    // the client's address (see ReportSessionIDInfor's constructors)
    protected String remoteAddress;
    // path of the template, relative to the reportlets folder
    protected String bookPath;
    protected String webTitle;
    // the parameters the template is executed with
    protected Map parameterMap4Execute;
    // ids of the image attachments the session's pages registered
    protected List imageList = new ArrayList();

    private String sessionID;
    /**
     * The start time is fixed when the object is made, and the last-used time starts equal to it.
     * A session that is never touched again is therefore aged from when it was opened.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * volatile so that a time written by one request thread is seen by any thread reading
     * getLastTime, without a lock.
     */
    private volatile long lastTime = startTime;
    private final Map attributes = new HashMap();

    /**
     * A name space that looks the session up by its id at each use: the variables of the session, then its
     * parameters. A dropped session answers nothing.
     */
    public static NameSpace asNameSpace(final String sessionID) {
        return new AbstractNameSpace() {
            public Object getVariable(Object var, CalculatorProvider cal) {
                // The session is looked up on every call, so the name space holds only the id and
                // never the session. After the session is dropped it yields null for every
                // variable.
                SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
                return infor == null ? null : infor.variableOf(var, cal);
            }
        };
    }

    public String getSessionID() {
        return sessionID;
    }

    // set once, when SessionDealWith registers the session
    void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Marks the session as used now.
     */
    public void updateTime() {
        lastTime = System.currentTimeMillis();
    }

    /**
     * When the session was last used, in milliseconds.
     */
    long getLastTime() {
        return lastTime;
    }

    /**
     * When the session was opened, in milliseconds.
     */
    long getStartTime() {
        return startTime;
    }

    public Map getParameterMap4Execute() {
        return parameterMap4Execute;
    }

    /**
     * A copy of the parameters as they are now, for logs that outlive later changes.
     */
    public Map getParameterMap4Execute4Consisent() {
        // Never null: with no parameters the result is an empty map.
        Map map = new HashMap();
        if (parameterMap4Execute != null) {
            // The copy is made under the map's own lock. It is consistent only against writers
            // that lock the same map.
            synchronized (parameterMap4Execute) {
                map.putAll(parameterMap4Execute);
            }
        }
        return map;
    }

    /**
     * The value of a session parameter, or null.
     */
    public Object getParameterValue(String name) {
        // A null name or a missing parameter map gives null instead of an exception.
        return parameterMap4Execute == null || name == null ? null : parameterMap4Execute.get(name);
    }

    public Object getAttribute(String key) {
        synchronized (attributes) {
            return attributes.get(key);
        }
    }

    public void setAttribute(String key, Object value) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
    }

    public void removeAttribute(String key) {
        synchronized (attributes) {
            attributes.remove(key);
        }
    }

    /**
     * A calculator for formulas of this session: it knows the session's variables and parameters.
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(new AbstractNameSpace() {
            public Object getVariable(Object var, CalculatorProvider cal) {
                // Unlike asNameSpace, this is bound to this instance. It keeps answering, and
                // keeps the session reachable, for as long as the calculator lives.
                return variableOf(var, cal);
            }
        });
        return c;
    }

    /**
     * The parameters that go with the session's time records.
     */
    public Map duarationParameters() {
        return getParameterMap4Execute4Consisent();
    }

    /**
     * Forgets the images the session's pages registered.
     */
    public void clearImagesAndChartMap() {
        // addImageID takes the same lock, so no id can be added between the removals and the clear
        // and then be lost uncleared.
        synchronized (imageList) {
            for (int i = 0; i < imageList.size(); i++) {
                AttachmentSource.removeAttachment((String) imageList.get(i));
            }
            imageList.clear();
        }
    }

    /**
     * Remembers an image attachment that a page of this session refers to, so it is dropped with
     * the session's images.
     */
    public void addImageID(String id) {
        if (id != null) {
            synchronized (imageList) {
                // Each id is kept once, so removeAttachment runs once per id. The contains check
                // is a linear scan.
                if (!imageList.contains(id)) {
                    imageList.add(id);
                }
            }
        }
    }

    // the session's own variables first, then its parameters
    private Object variableOf(Object var, CalculatorProvider cal) {
        Object value = resolveVariable(var, cal);
        // Parameters are consulted only for String names, and only when resolveVariable gives
        // null. A session variable hides a parameter of the same name.
        if (value == null && var instanceof String) {
            value = getParameterValue((String) var);
        }
        return value;
    }

    /**
     * The data sets formulas of this session read.
     */
    public abstract TableDataSource getTableDataSource();

    /**
     * A variable only this kind of session knows (a cell range, the current user...), or null.
     */
    protected abstract Object resolveVariable(Object key, CalculatorProvider calculatorProvider);

    /**
     * The session's template drawn as an image file, or null if this kind of session can't.
     */
    public abstract File exportTemplateAsImage(HttpServletRequest req);

    public abstract void release();

    public abstract String getWebTitle();

    public abstract String getDuarationPrefix();
}
