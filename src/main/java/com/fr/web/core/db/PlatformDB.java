package com.fr.web.core.db;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.stable.StringUtils;

import java.io.File;

/**
 * The platform database: the connection set in config.xml (PlatformConnection) if any, else the
 * embedded HSQLDB file database in the Env's folder (a memory database when there is no Env).
 */
public class PlatformDB {

    /**
     * The folder, beside resources/ and reportlets/, that holds the embedded database files.
     */
    private static final String DB_FOLDER = "hsqldb";
    private static final String DB_NAME = "platform";
    private static final String HSQL_DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    // MVCC lets the per-call connections read while a transaction writes; no write delay, so a
    // committed row survives a crash
    private static final String HSQL_OPTIONS = ";hsqldb.tx=mvcc;hsqldb.write_delay=false";

    /**
     * The embedded connection and the URL it was made for, read and written only under
     * getEmbeddedDB's lock.
     */
    private static JDBCDatabaseConnection embedded;
    private static String embeddedURL;

    private PlatformDB() {
    }

    public static JDBCDatabaseConnection getDB() {
        // The configuration is read on every call, so a configured connection takes over at once.
        // A blank URL counts as none.
        JDBCDatabaseConnection configured = ConfigManager.getInstance().getPlatformConnection();
        if (configured != null && StringUtils.isNotBlank(configured.getURL())) {
            return configured;
        }
        return getEmbeddedDB();
    }

    /**
     * The embedded database of the current Env, made again when the Env changes.
     */
    private static synchronized JDBCDatabaseConnection getEmbeddedDB() {
        Env env = FRContext.getCurrentEnv();
        String url;
        // With no Env, or a blank path, a memory database is used, whose data ends with the JVM.
        if (env == null || StringUtils.isBlank(env.getPath())) {
            url = "jdbc:hsqldb:mem:" + DB_NAME + HSQL_OPTIONS;
        } else {
            File folder = new File(env.getPath(), DB_FOLDER);
            // e.g. Env path /srv/env gives
            // jdbc:hsqldb:file:/srv/env/hsqldb/platform;hsqldb.tx=mvcc;hsqldb.write_delay=false.
            url = "jdbc:hsqldb:file:" + new File(folder, DB_NAME).getAbsolutePath() + HSQL_OPTIONS;
        }
        // A new connection object is made only when the URL changes, so while the Env stays the
        // same every caller gets the same object.
        if (embedded == null || !url.equals(embeddedURL)) {
            JDBCDatabaseConnection db = new JDBCDatabaseConnection();
            db.setDriver(HSQL_DRIVER);
            db.setURL(url);
            // SA is HSQLDB's default user.
            db.setUser("SA");
            db.setPassword(StringUtils.EMPTY);
            embedded = db;
            embeddedURL = url;
        }
        return embedded;
    }
}
