package com.fr.fs.schedule;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which result (.cpr) each user sees when a task made one result per user (usercpr.xml beside
 * the results): &lt;UserCPR&gt;&lt;User name="..." path="..."/&gt;...&lt;/UserCPR&gt;.
 */
public class ScheduleUserAndCPRFile implements XMLReadable, XMLWriter {

    public static final String XML_TAG = "UserCPR";
    public static final String FILE_NAME = "usercpr.xml";

    /**
     * LinkedHashMap keeps insertion order, so users are written in the order added or read; a
     * repeated name keeps its last path.
     */
    private final Map userPaths = new LinkedHashMap();

    /**
     * True when no user has a result of his own.
     */
    public boolean isEmpty() {
        return userPaths.isEmpty();
    }

    /**
     * The path of the user's result, or null.
     */
    public String getPath(String userName) {
        // A null name counts as absent instead of being looked up.
        return userName == null ? null : (String) userPaths.get(userName);
    }

    public void addUserPath(String userName, String path) {
        userPaths.put(userName, path);
    }

    public void readXML(XMLableReader reader) {
        // Called per node; only User children count. A User without a name is skipped, while a
        // missing path is kept as null.
        if (reader.isChildNode() && "User".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                userPaths.put(name, reader.getAttrAsString("path", null));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Iterator it = userPaths.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG("User").attr("name", (String) entry.getKey()).attr("path", (String) entry.getValue()).end();
        }
        writer.end();
    }
}
