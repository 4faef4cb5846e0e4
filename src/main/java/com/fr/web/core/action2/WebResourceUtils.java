/*
 * Static helpers for serving and locking environment resources over HTTP. The locking helpers keep
 * per-path lock holders in an ActionContext and compare them with the caller's session ID. The
 * check-and-set is done inside a synchronized block on a lock object that the caller supplies, so
 * callers must pass the same lock for every path they guard. The resource writers read from the
 * current Env and copy bytes to the response. The remaining helpers authenticate a user name and
 * password and turn an authentication into a privilege vote.
 */
package com.fr.web.core.action2;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.base.Utils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.remote.module.RemoteDesignUserAuthorityProvider;
import com.fr.stable.StableUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebResourceUtils {


    /**
     * Expands each entry of the JSON array parameter "pathes" into the files Env lists for it,
     * then locks or unlocks either all of them or none. A file held by another session blocks the
     * whole batch. With isLock false, the holders are set to null, so an unlock also fails if
     * another session holds any listed file.
     */
    public static void lockPathes(HttpServletRequest req, HttpServletResponse res, Object LOCK, ActionContext al, String sessionID, boolean isLock) throws Exception {
        Env env = FRContext.getCurrentEnv();
        List<FileNode> pathList = new ArrayList<FileNode>();
        String dir = WebUtils.getHTTPRequestParameter(req, "pathes");
        JSONArray pathesJA = new JSONArray(dir);
        for (int i = 0, len = pathesJA.length(); i < len; i++) {
            // Files are listed outside the lock; only the check-and-set below is synchronized.
            FileNode[] fns = env.listFile(pathesJA.getString(i));
            pathList.addAll(Arrays.asList(fns));
        }
        // The check and the set run in one synchronized block, so no other caller using the same
        // lock can take a path between them.
        synchronized (LOCK) {
            boolean canLock = true;
            for (int i = 0, len = pathList.size(); i < len; i++) {
                String user = al.getLockHolder(pathList.get(i).getEnvPath());
                // For example, a file held by session B blocks session A, while a file held by A
                // or by nobody does not.
                if (user != null && !ComparatorUtils.equals(user, sessionID)) {
                    canLock = false;
                    break;
                }
            }
            JSONObject message = new JSONObject();
            // Holders are written only after every file has passed the check.
            if (canLock) {
                for (int i = 0, len = pathList.size(); i < len; i++) {
                    al.setLockHolder(pathList.get(i).getEnvPath(), isLock ? sessionID : null);
                }
                message.put("res", "success.");
            } else {
                message.put("exp", "some file is locked by others.");
            }

            // The JSON reply is written while the lock is still held.
            PrintWriter out = WebUtils.createPrintWriter(res);
            out.print(message.toString());
            out.flush();
            out.close();
        }
    }


    /**
     * Looks up the holder under "reportlets/" plus the path and returns true when the file is
     * unheld or held by the caller. When it returns false, it has already written and closed the
     * response, so callers must not write to it again.
     */
    public static boolean checkFileNotLocked(HttpServletResponse res, String path, ActionContext al, String sessionID) throws Exception {
        String user = al.getLockHolder("reportlets/" + path);
        if (user == null || ComparatorUtils.equals(user, sessionID)) {
            return true;
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print("file is locked by others.");
        out.flush();
        out.close();
        return false;
    }


    /**
     * Locks the reportlet for this session and then streams its decoded bytes. If another session
     * holds it, the reply is the locked message instead.
     */
    public static void writeReportletResource(HttpServletRequest req, HttpServletResponse res, String sessionID, String filename, ActionContext al, Object LOCK) throws Exception {
        if (tryLockReportlet(sessionID, filename, LOCK, al)) {
            Env env = FRContext.getCurrentEnv();

            OutputStream out = res.getOutputStream();
            // When filename is null, the output stream is flushed and closed with an empty body.
            if (filename != null) {
                FRLogManager.declareResourceReadStart(filename);
                ModuleContext.startModule("com.fr.form.module.FormModule");
                InputStream rs = XMLEncryptUtils.decodeInputStream(FRContext.getCurrentEnv().readBean(filename, "reportlets"));

                try {
                    // Bytes are copied one at a time from the decoded stream. The finally block
                    // closes the input even if a write fails; the output is closed only when the
                    // copy succeeds.
                    for (int c = rs.read(); c != -1; c = rs.read()) {
                        out.write(c);
                    }
                } finally {
                    rs.close();
                }
            }
            out.flush();
            out.close();
        } else {
            PrintWriter pw = WebUtils.createPrintWriter(res);

            pw.print("file is locked by others.");

            pw.flush();
            pw.close();
        }
    }

    /**
     * A reportlet for which Env lists no node counts as success without locking. Otherwise only
     * the first listed node's path is checked, and it is set to this session when free or already
     * held by it. Unlike lockPathes, this method never releases a lock.
     */
    private static boolean tryLockReportlet(String sessionID, String filename, Object LOCK, ActionContext al) throws Exception {
        FileNode[] nodes = FRContext.getCurrentEnv().listFile(StableUtils.pathJoin("reportlets", filename));
        if (nodes.length < 1) {
            return true;
        } else {
            synchronized (LOCK) {
                boolean canLock = true;
                FileNode fn = nodes[0];
                String user = al.getLockHolder(fn.getEnvPath());
                if (user != null && !ComparatorUtils.equals(user, sessionID)) {
                    canLock = false;
                }
                if (canLock) {
                    al.setLockHolder(fn.getEnvPath(), sessionID);
                    return true;
                }
                return false;
            }
        }


    }

    /**
     * Writes the requested resource to the response.
     */
    public static void writeResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Reads the named resource from the current Env; a null stream becomes the
        // No_such_resource reply in copyStreamToResponse.
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        InputStream in = FRContext.getCurrentEnv().readResource(resource);

        copyStreamToResponse(in, res);
    }


    /**
     * Writes the requested data source resource to the response.
     *
     * @param req request
     * @param res response
     * @throws Exception exception
     */
    public static void writeDataSourceResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        // Uses the environment's data source stream for the name rather than a general resource.
        InputStream in = FRContext.getCurrentEnv().getDataSourceInputStream(resource);

        copyStreamToResponse(in, res);

    }


    /**
     * Writes the requested class resource to the response.
     *
     * @param req req
     * @param res res
     * @throws Exception exception
     */
    public static void writeClassResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
        // Looks the name up in the classes folder through readBean.
        InputStream in = FRContext.getCurrentEnv().readBean(resourceName, "classes");
        copyStreamToResponse(in, res);
    }

    /**
     * Copies the stream to the response, or writes "No_such_resource" if there is none.
     *
     * @param in  resource input stream
     * @param res response
     * @throws IOException on write failure
     */
    private static void copyStreamToResponse(InputStream in, HttpServletResponse res) throws IOException {
        OutputStream out = null;
        try {
            out = res.getOutputStream();
            if (in == null) {
                PrintWriter pw = WebUtils.createPrintWriter(res);

                pw.print("No_such_resource");

                pw.flush();

                pw.close();
            } else {
                Utils.copyBinaryTo(in, out);
            }
        } finally {
            // The nested finally closes out first and then in, so in is still closed if closing
            // out throws.
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
    }

    /**
     * Authenticates the user; failures are ignored and the authentication is returned as is.
     *
     * @param userName userName
     * @param password password
     * @return the authentication
     */
    public static UsernamePasswordAuthentication authenticateUser(String userName, String password) {
        AuthenticationProvider ap = RemoteDesignUserAuthorityProvider.getAuthentication();
        UsernamePasswordAuthentication upa = new UsernamePasswordAuthentication(userName, password);
        try {
            // Authentication failures are swallowed. Callers learn the outcome only from the
            // returned object, for example through isAuthenticated in checkPrivilegeVote.
            ap.authenticate(upa);

        } catch (Exception e) {

        }
        return upa;
    }

    /**
     * @param authentication authentication
     * @return SUCCESS for root users or when the privilege filter id is 1, otherwise MP_AUTH_ERROR
     */
    public static PrivilegeVote checkPrivilegeVote(Authentication authentication) {
        // Null or unauthenticated input is rejected before the privilege filter is read.
        if (authentication == null || !authentication.isAuthenticated()) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }

        PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
        int filterID;
        if (filter == null) {
            // A missing filter maps to -1, so in that case only root users pass.
            filterID = -1;
        } else {
            filterID = filter.getID();
        }

        // For example, a non-root user passes only when the filter ID is 1, while a root user
        // passes with any filter ID, including -1.
        if (!authentication.isRoot() && filterID != 1) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        return PrivilegeVoteImpls.SUCCESS;
    }
}
