package com.fr.web.core.action2;

import com.fr.web.ReportServlet;
import com.fr.web.ServerTestBase;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/**
 * op=fr_cluster test_c_all on a cluster of two local servers: the first (main) node reports itself and
 * asks the second, on another loopback port, which answers its test_c_success.
 */
public class ClusterNodesTest extends ServerTestBase {

    private static Server second;

    private static int port2;

    @BeforeClass
    public static void startNodes() throws Exception {
        start();
        // The main node's port is written into cluster.xml below.
        int port1 = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // the second node: the same Env, at the same path, on another free loopback port
        second = new Server();
        // No port is set, so Jetty picks a free one, readable only after second.start().
        ServerConnector connector = new ServerConnector(second);
        connector.setHost("127.0.0.1");
        second.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/WebReport");
        ServletHolder holder = new ServletHolder(ReportServlet.class);
        // The same env, so both nodes read the same cluster.xml.
        holder.setInitParameter("env", env.getAbsolutePath());
        // The same context and servlet path as the first node, matching webAppName WebReport in
        // cluster.xml.
        context.addServlet(holder, "/ReportServer");
        second.setHandler(context);
        second.start();
        port2 = connector.getLocalPort();
        // the cluster settings both nodes read (on first use)
        Files.write(new File(env, "resources/cluster.xml").toPath(), ("<Cluster useCluster=\"true\" useShare=\"true\">"
                + "<Service name=\"node1\" ip=\"127.0.0.1\" port=\"" + port1 + "\" webAppName=\"WebReport\" main=\"true\"/>"
                + "<Service name=\"node2\" ip=\"127.0.0.1\" port=\"" + port2 + "\" webAppName=\"WebReport\"/></Cluster>")
                .getBytes(StandardCharsets.UTF_8));
        // this server's node by name (its address may not tell it on a machine with a LAN address)
        System.setProperty("fr.cluster.service", "node1");
    }

    @AfterClass
    public static void stopSecond() throws Exception {
        second.stop();
        // Cleared so later test classes in the same JVM do not see this node name.
        System.clearProperty("fr.cluster.service");
    }

    @Test
    public void testAllReportsTheSecondNode() throws Exception {
        String body = get("op=fr_cluster&cmd=test_c_all").body;
        assertTrue(body, body.contains("Cluster is start"));
        assertTrue(body, body.contains("ServiceName:node1"));
        assertTrue(body, body.contains("Main Service Name: node1"));
        assertTrue(body, body.contains("NO1: ServiceName:node2 = 127.0.0.1:" + port2 + "/WebReport"));
        // the second node's own answer
        assertTrue(body, body.contains("RE:<br/>SUCCESS"));
        // The cluster has only one other node, so there is no second entry.
        assertTrue(body, !body.contains("NO2"));
    }
}
