package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The cluster settings in resources/cluster.xml: whether this server is one of a cluster, whether
 * the servers share what the main one holds, and the servers of the cluster.
 */
public class ClusterConfigManager extends XMLFileManager {
    private static final String XML_TAG = "Cluster";
    // names this server's service when its address can't tell it
    private static final String SELF_PROPERTY = "fr.cluster.service";

    private static ClusterConfigManager clusterConfigManager = null;

    static {
        // The instance belongs to one environment, so it is dropped when the environment changes
        // and the next getInstance reads the new cluster.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ClusterConfigManager.envChanged();
            }
        });
    }

    private boolean useCluster = false;
    private boolean useShare = false;
    private List<ClusterService> services = new ArrayList<ClusterService>();

    private ClusterConfigManager() {
    }

    /**
     * The settings of the current environment, read on first use.
     */
    public static synchronized ClusterConfigManager getInstance() {
        if (clusterConfigManager == null) {
            clusterConfigManager = new ClusterConfigManager();
            // A missing or unreadable file leaves the defaults: no cluster, no sharing and no
            // services.
            clusterConfigManager.readXMLFile();
        }
        return clusterConfigManager;
    }

    private static synchronized void envChanged() {
        clusterConfigManager = null;
    }

    public String fileName() {
        return "cluster.xml";
    }

    public boolean isUseCluster() {
        return useCluster;
    }

    public boolean isUseShare() {
        return useShare;
    }

    /**
     * The service of that name; null when there is none.
     */
    public ClusterService getService(String name) {
        for (ClusterService s : services) {
            if (ComparatorUtils.equals(s.getServiceName(), name)) {
                return s;
            }
        }
        return null;
    }

    /**
     * The services other than the given one (all of them for null).
     */
    public List<ClusterService> getOtherServices(ClusterService self) {
        List<ClusterService> others = new ArrayList<ClusterService>();
        for (ClusterService s : services) {
            // Services are matched by name, not by identity, so a different object with the same
            // name still counts as self.
            if (self == null || !ComparatorUtils.equals(s.getServiceName(), self.getServiceName())) {
                others.add(s);
            }
        }
        return others;
    }

    /**
     * This server's service as the system property fr.cluster.service names it; null when it isn't set
     * or names no service.
     */
    public ClusterService resolveSelfServices() {
        String name = System.getProperty(SELF_PROPERTY);
        // A property of only spaces counts as unset; any other value is trimmed first, so " a "
        // finds service "a".
        return StringUtils.isBlank(name) ? null : getService(name.trim());
    }

    /**
     * The service at that address and port; null when there is none.
     */
    public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
        for (ClusterService s : services) {
            if (s.isAt(ip, port)) {
                return s;
            }
        }
        return null;
    }

    /**
     * The service marked main, else the first one; null without services.
     */
    public ClusterService resolveMainServices() {
        for (ClusterService s : services) {
            // When several services are marked main, the first in file order wins.
            if (s.isMain()) {
                return s;
            }
        }
        return services.isEmpty() ? null : services.get(0);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            useCluster = reader.getAttrAsBoolean("useCluster", false);
            useShare = reader.getAttrAsBoolean("useShare", false);
            // The root's attributes come before its Service children, so clearing here drops the
            // services of an earlier read before new ones are added.
            services.clear();
        } else if (ClusterService.XML_TAG.equals(reader.getTagName())) {
            ClusterService s = new ClusterService();
            reader.readXMLObject(s);
            // A Service without a name is dropped, because services are looked up by name.
            if (s.getServiceName() != null) {
                services.add(s);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("useCluster", useCluster).attr("useShare", useShare);
        for (ClusterService s : services) {
            s.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ClusterConfigManager cloned = (ClusterConfigManager) super.clone();
        // The clone gets its own list, but the ClusterService objects are shared with this one.
        cloned.services = new ArrayList<ClusterService>(services);
        return cloned;
    }
}
