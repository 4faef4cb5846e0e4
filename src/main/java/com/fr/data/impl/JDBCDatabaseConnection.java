package com.fr.data.impl;

import com.fr.data.pool.MemoryConnection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;

/**
 * A connection made by a JDBC driver class from a URL, user and password.
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection {

    private static final long serialVersionUID = 1L;
    static final String XML_TAG = "JDBCDatabaseAttr";

    private String driver;
    private String url;
    /**
     * User and password start empty rather than null.
     */
    private String user = StringUtils.EMPTY;
    private String password = StringUtils.EMPTY;

    public JDBCDatabaseConnection() {
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        // A blank URL fails before any driver is loaded.
        if (StringUtils.isBlank(url)) {
            throw new java.sql.SQLException("No database URL is set.");
        }
        // With no driver, DriverManager must already have one registered for the URL.
        if (StringUtils.isNotBlank(driver)) {
            loadDriver(driver.trim());
        }
        java.sql.Connection connection = DriverManager.getConnection(url, user, password);
        // kept for the monitor pages until it is closed
        MemoryConnection.opened(url, connection);
        return connection;
    }

    /**
     * Loads the driver class so that it registers itself with DriverManager.
     */
    private static void loadDriver(String className) throws ClassNotFoundException {
        try {
            // The one-argument form uses this class's loader; a driver visible only to the
            // thread's context loader is tried next.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                // With no context loader the first failure stands.
                throw e;
            }
            // initialize is true so the driver's static code runs and registers it.
            Class.forName(className, true, loader);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // Missing attributes keep the current values.
            driver = reader.getAttrAsString("driver", driver);
            url = reader.getAttrAsString("url", url);
            user = reader.getAttrAsString("user", user);
            String encoded = reader.getAttrAsString("password", null);
            // A missing password attribute keeps the current password.
            if (encoded != null) {
                password = CodeUtils.passwordDecode(encoded);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (driver != null) {
            writer.attr("driver", driver);
        }
        if (url != null) {
            writer.attr("url", url);
        }
        // A null user is written as empty, so reading it back gives "" rather than keeping an
        // earlier value.
        writer.attr("user", user == null ? StringUtils.EMPTY : user);
        // Stored encoded, like the other connections' passwords.
        writer.attr("password", CodeUtils.passwordEncode(password == null ? StringUtils.EMPTY : password));
        writer.end();
        // The parent's XML follows this tag; readXML matches each child by tag name.
        super.writeXML(writer);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JDBCDatabaseConnection) || !super.equals(obj)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        return ComparatorUtils.equals(driver, other.driver) && ComparatorUtils.equals(url, other.url)
                && ComparatorUtils.equals(user, other.user) && ComparatorUtils.equals(password, other.password);
    }

    public int hashCode() {
        // Equal connections have equal URLs, so this hash agrees with equals.
        return url == null ? 0 : url.hashCode();
    }

    public String toString() {
        return "[JDBC]" + url;
    }
}
