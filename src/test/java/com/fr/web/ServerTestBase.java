package com.fr.web;

import com.fr.base.FRContext;
import com.fr.fs.web.FSServlet;
import com.fr.privilege.PrivilegeManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs the report servlet in an in-process Jetty on a free loopback port, with a temporary Env.
 */
public abstract class ServerTestBase {

    protected static Server server;

    /**
     * The modules the servlet starts by class name (the engine, the page module with the "page" actor), named here so
     * that a build of a server test alone (runtest.sh) has them.
     */
    static final Class[] STARTED_BY_NAME = {com.fr.report.module.EngineModule.class, com.fr.page.module.PageModule.class};

    /**
     * The Env folder of the running server (resources/, reportlets/); made on the first start.
     */
    protected static File env;

    private static String url;

    protected static void start() throws Exception {
        start(ReportServlet.class);
    }

    /**
     * Starts that servlet at /WebReport/ReportServer, keeping the Env folder of an earlier start.
     */
    protected static void start(Class servlet) throws Exception {
        // The Env is kept across starts within a class; dropEnv clears it after the class, so the
        // next class gets a new folder.
        if (env == null) {
            env = Files.createTempDirectory("env").toFile();
            new File(env, "resources").mkdirs();
            new File(env, "reportlets").mkdirs();
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/WebReport");
        ServletHolder holder = new ServletHolder(servlet);
        holder.setInitParameter("env", env.getAbsolutePath());
        // Init order 0 makes the servlet start with the server, so a failing start shows in
        // start() and not at the first request.
        holder.setInitOrder(0);
        context.addServlet(holder, "/ReportServer");
        server.setHandler(context);
        server.start();
        // Built only after start, because the chosen port is known only then.
        url = "http://127.0.0.1:" + connector.getLocalPort() + "/WebReport/ReportServer";
    }

    private static CookieHandler oldCookies;

    /**
     * Starts FSServlet and logs in as the platform's root manager (boss, password secret1); the
     * login's cookies go with the later requests until the class is done. Gives the login's answer.
     */
    protected static Answer startPlatformAsRoot() throws Exception {
        // The default CookieHandler is JVM-wide, so the old one is kept for restoreCookies.
        // Without a CookieManager the login's session cookie would not go with later requests.
        oldCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        start(FSServlet.class);
        PrivilegeManager pm = PrivilegeManager.getInstance();
        pm.setRootManagerName("boss");
        pm.setRootManagerPassword("secret1");
        pm.setHasFSSystemPW(true);
        // Written to the Env before the login, so the login is checked against these settings.
        FRContext.getCurrentEnv().writeResource(pm);
        return get("op=fs_load&cmd=login&fsusername=boss&fspassword=secret1");
    }

    @AfterClass
    public static void restoreCookies() {
        // Only set when startPlatformAsRoot ran.
        if (oldCookies != null) {
            CookieHandler.setDefault(oldCookies);
            oldCookies = null;
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        // Set to null so that a later class starts a server of its own.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Forgets the Env folder, so the next start makes a new one.
     */
    @AfterClass
    public static void dropEnv() {
        // The temporary folder stays on disk.
        env = null;
    }

    /**
     * The answer to GET ReportServer?query.
     */
    protected static Answer get(String query) throws Exception {
        // The query goes in as given, so the caller must URL-encode it.
        HttpURLConnection con = (HttpURLConnection) new URL(url + "?" + query).openConnection();
        return read(con);
    }

    /**
     * The answer to POST ReportServer?query with that body.
     */
    protected static Answer post(String query, String contentType, byte[] body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url + "?" + query).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", contentType);
        con.getOutputStream().write(body);
        return read(con);
    }

    private static Answer read(HttpURLConnection con) throws Exception {
        Answer answer = new Answer();
        answer.status = con.getResponseCode();
        answer.contentType = con.getContentType();
        // At 400 and up, getInputStream throws, so the error stream is read instead; it can be
        // null.
        InputStream in = answer.status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        answer.bytes = out.toByteArray();
        // Decoded as UTF-8 whatever the content type says; bytes keeps the raw body for files.
        answer.body = out.toString(StandardCharsets.UTF_8.name());
        return answer;
    }

    protected static class Answer {
        public int status;
        public String contentType;
        public String body;
        /** The body as it came (a file). */
        public byte[] bytes;
    }
}
