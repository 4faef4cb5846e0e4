package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.VT4FR;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The live sessions of the server, under their session ids. A session not used for longer than the
 * configured time (ConfigManager's session check time) is dropped and released.
 */
public class SessionDealWith {

    // request attribute holding the session id generated while answering the request
    private static final String SESSION_ID = "sessionID";
    // how often idle sessions are looked for, in milliseconds
    private static final long SWEEP_PERIOD = 15000L;
    /**
     * SimpleDateFormat is not thread-safe, so every method that formats makes its own instance
     * from this pattern.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Request threads and the timer iterate and remove at once; ConcurrentHashMap allows this
     * without ConcurrentModificationException.
     */
    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();
    // ids of the sessions whose weblet does not occupy a place: they are left out of the lists of visits
    private static final Set<String> NOT_OCCUPYING = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final SecureRandom RANDOM = new SecureRandom();

    // drops idle sessions and releases dropped ones, away from the request threads (release clears
    // thread-bound state)
    private static final Timer TIMER = new Timer("SessionDealWith", true);

    static {
        // The first sweep runs 15 s after the class loads, then every 15 s. The timer is a daemon,
        // so it does not keep the JVM alive.
        TIMER.schedule(new TimerTask() {
            public void run() {
                dropTimedOutSessions();
            }
        }, SWEEP_PERIOD, SWEEP_PERIOD);
    }

    private SessionDealWith() {
    }

    /**
     * Opens the weblet's session for the request and keeps it; its id is also left in the request
     * attribute "sessionID". Null when the weblet opens no session.
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        if (weblet == null) {
            return null;
        }
        SessionProvider provider = weblet.createSessionIDInfor(req, req.getRemoteAddr(), WebUtils.parameters4SessionIDInfor(req));
        // Any other provider, null included, opens no session.
        if (!(provider instanceof SessionIDInfor)) {
            return null;
        }
        SessionIDInfor infor = (SessionIDInfor) provider;
        String sessionID;
        do {
            // Masking the sign bit gives 0 to 2^63-1 in decimal. The loop draws again if the id is
            // already live.
            sessionID = String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
        } while (SESSIONS.containsKey(sessionID));
        infor.setSessionID(sessionID);
        // The session is marked as used before it is put, so a sweep never finds it idle.
        infor.updateTime();
        if (!weblet.isSessionOccupy()) {
            // The id joins NOT_OCCUPYING before the session is put, so a listing never shows it.
            NOT_OCCUPYING.add(sessionID);
        }
        SESSIONS.put(sessionID, infor);
        // Later code in this same request can find the session here before the client knows its id
        // (see getOrGenerateSessionIDWithCheckRegister).
        req.setAttribute(SESSION_ID, sessionID);
        return sessionID;
    }

    /**
     * Whether a live session has that id.
     */
    public static boolean hasSessionID(String sessionID) {
        // May drop a timed-out session as a side effect, but never marks the session as used.
        return liveSession(sessionID) != null;
    }

    /**
     * The live session of that id, marked as used now; null if there is none or it timed out.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        SessionIDInfor infor = liveSession(sessionID);
        if (infor != null) {
            // Resets the idle clock the timeout is measured from.
            infor.updateTime();
        }
        return infor;
    }

    /**
     * Ends the session of that id now; it is released.
     */
    public static void closeSession(String sessionID) {
        if (sessionID != null) {
            // Dropping an unknown id does nothing.
            drop(sessionID);
        }
    }

    /**
     * The id of the live session the request names (its sessionID parameter, or the session opened
     * while answering it). Registered servers only: otherwise the registration notice is written
     * as the answer and null is returned.
     */
    public static String getOrGenerateSessionIDWithCheckRegister(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!isRegistered()) {
            // The response writer is closed here, so the caller must not write more on null.
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writeRegistrationDiv(req, writer);
            writer.flush();
            writer.close();
            return null;
        }
        String sessionID = WebUtils.getHTTPRequestParameter(req, SESSION_ID);
        // The sessionID parameter wins over the request attribute.
        if (sessionID == null && req.getAttribute(SESSION_ID) instanceof String) {
            sessionID = (String) req.getAttribute(SESSION_ID);
        }
        // This lookup also marks the session as used. An unknown or timed-out id gives null.
        return getSessionIDInfor(sessionID) == null ? null : sessionID;
    }

    /**
     * Writes a notice below a page that the server runs without a registered licence; nothing on a
     * registered server.
     */
    public static void writeRegistrationDiv(HttpServletRequest req, PrintWriter writer) {
        if (isRegistered()) {
            return;
        }
        writer.print("<div class=\"fr-unregistered\" style=\"text-align:center;color:#808080;font-size:12px;padding:4px\">");
        writer.print(CodeUtils.htmlEncode("This server has no registered licence: for evaluation only."));
        writer.print("</div>");
    }

    /**
     * The visits of the live sessions, oldest first: JSON objects with name (the title), ip, user
     * and startTime.
     */
    public static List getVisitInforFromSession() throws JSONException {
        List list = new ArrayList();
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        Iterator it = sortedVisits().iterator();
        while (it.hasNext()) {
            SessionIDInfor infor = (SessionIDInfor) it.next();
            list.add(new JSONObject()
                    .put("name", titleOf(infor))
                    .put("ip", String.valueOf(infor.getRemoteAddress()))
                    .put("user", userOf(infor))
                    .put("startTime", format.format(new Date(infor.getStartTime()))));
        }
        return list;
    }

    /**
     * Answers a page listing the live sessions.
     */
    public static void viewSessions(HttpServletRequest req, HttpServletResponse res) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        long now = System.currentTimeMillis();
        List visits = sortedVisits();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println("<!DOCTYPE html>");
        writer.println("<html><head><meta charset=\"" + ConfigManager.getInstance().getServerCharset() + "\">");
        writer.println("<title>Sessions</title></head><body>");
        writer.println("<h3>Sessions: " + visits.size() + "</h3>");
        writer.println("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">");
        writer.println("<tr><th>Session ID</th><th>Title</th><th>Template</th><th>Address</th><th>User</th>"
                + "<th>Started</th><th>Last used</th><th>Idle (s)</th></tr>");
        for (int i = 0; i < visits.size(); i++) {
            SessionIDInfor infor = (SessionIDInfor) visits.get(i);
            writer.print("<tr>");
            cell(writer, infor.getSessionID());
            cell(writer, titleOf(infor));
            cell(writer, infor.bookPath);
            cell(writer, infor.getRemoteAddress());
            cell(writer, userOf(infor));
            cell(writer, format.format(new Date(infor.getStartTime())));
            cell(writer, format.format(new Date(infor.getLastTime())));
            // Idle time in whole seconds; for example, last used 90500 ms ago gives 90.
            cell(writer, String.valueOf((now - infor.getLastTime()) / 1000));
            writer.println("</tr>");
        }
        writer.println("</table></body></html>");
        writer.flush();
        writer.close();
    }

    private static void cell(PrintWriter writer, String text) {
        writer.print("<td>");
        // Every cell is HTML-encoded, and null prints as an empty cell.
        writer.print(text == null ? "" : CodeUtils.htmlEncode(text));
        writer.print("</td>");
    }

    private static boolean isRegistered() {
        return VT4FR.isLicAvailable(StableUtils.getBytes());
    }

    // the live sessions that occupy a place, oldest first
    private static List sortedVisits() {
        // Keys are "start_id", so for example start 1000 with ids 7 and 9 gives "1000_7" and
        // "1000_9". Sessions started in the same millisecond are both kept, and string order
        // follows time while start times have the same number of digits.
        TreeMap sorted = new TreeMap();
        Iterator it = SESSIONS.keySet().iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            // Listing drops any session that has timed out.
            SessionIDInfor infor = liveSession(id);
            if (infor != null && !NOT_OCCUPYING.contains(id)) {
                sorted.put(infor.getStartTime() + "_" + id, infor);
            }
        }
        return new ArrayList(sorted.values());
    }

    // the title must not break a listing, whatever the session's template is
    private static String titleOf(SessionIDInfor infor) {
        try {
            String title = infor.getWebTitle();
            return title == null ? "" : title;
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return infor.bookPath == null ? "" : infor.bookPath;
        }
    }

    private static String userOf(SessionIDInfor infor) {
        // The user is the fr_username parameter, and a missing one gives "".
        Object user = infor.getParameterValue("fr_username");
        return user == null ? "" : user.toString();
    }

    // the session of that id if it is still live; a timed-out one is dropped here
    private static SessionIDInfor liveSession(String sessionID) {
        if (sessionID == null) {
            return null;
        }
        SessionIDInfor infor = SESSIONS.get(sessionID);
        if (infor != null && isTimedOut(infor, System.currentTimeMillis())) {
            drop(sessionID);
            return null;
        }
        return infor;
    }

    private static boolean isTimedOut(SessionIDInfor infor, long now) {
        // Compared with a difference of milliseconds. Zero or a negative value means sessions
        // never time out.
        long timeout = ConfigManager.getInstance().getSessionDeadCheckTime();
        return timeout > 0 && now - infor.getLastTime() > timeout;
    }

    private static void dropTimedOutSessions() {
        long now = System.currentTimeMillis();
        // The iterator is weakly consistent, so drop may remove entries during the sweep.
        Iterator it = SESSIONS.keySet().iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            // The session is read again, since it may have been dropped after its key was seen.
            SessionIDInfor infor = SESSIONS.get(id);
            if (infor != null && isTimedOut(infor, now)) {
                drop(id);
            }
        }
    }

    // removes the session; it is released once, on the timer's thread
    private static void drop(String sessionID) {
        // remove hands the session to only one caller, so concurrent drops release it once.
        final SessionIDInfor infor = SESSIONS.remove(sessionID);
        NOT_OCCUPYING.remove(sessionID);
        if (infor == null) {
            return;
        }
        // The timer's thread carries this name. Release runs only there; other threads hand it
        // over as a task with no delay.
        if (Thread.currentThread().getName().equals("SessionDealWith")) {
            release(infor);
        } else {
            TIMER.schedule(new TimerTask() {
                public void run() {
                    release(infor);
                }
            }, 0);
        }
    }

    private static void release(SessionIDInfor infor) {
        try {
            infor.release();
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
