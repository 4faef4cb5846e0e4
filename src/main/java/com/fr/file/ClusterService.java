package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One report server of a cluster: its name (the prefix of its session ids), address, port and web
 * application, as &lt;Service name ip port webAppName [main]/&gt; in cluster.xml.
 */
public class ClusterService implements XMLable {
    public static final String XML_TAG = "Service";

    private String serviceName;
    private String ip;
    private String port;
    private String webAppName;
    // the server that holds what the cluster shares
    private boolean main = false;

    public ClusterService() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getWebAppName() {
        return webAppName;
    }

    boolean isMain() {
        return main;
    }

    /**
     * True when this service is at that address and port.
     */
    boolean isAt(String ip, String port) {
        // The port is compared as text, so "8080" and "08080" are different ports.
        return ComparatorUtils.equals(this.ip, ip) && ComparatorUtils.equals(this.port, port);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes stay null; ClusterConfigManager drops a service that has no name.
            serviceName = reader.getAttrAsString("name", null);
            ip = reader.getAttrAsString("ip", null);
            port = reader.getAttrAsString("port", null);
            webAppName = reader.getAttrAsString("webAppName", null);
            main = reader.getAttrAsBoolean("main", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", serviceName).attr("ip", ip).attr("port", port)
                .attr("webAppName", webAppName);
        // main is written only when set, because a missing attribute reads back as false.
        if (main) {
            writer.attr("main", true);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return serviceName + "=" + ip + ":" + port + "/" + webAppName;
    }
}
