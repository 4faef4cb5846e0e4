/*
 * Handles command test_c_all by printing a bare HTML status page about the cluster. When
 * clustering is on, it prints this node's and the main service's info. Then, for each other
 * service, it prints the service's name and address, sends it test_c_success and prints the reply.
 * When clustering is off it prints only a closed notice.
 */
package com.fr.web.core.action2;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test Cluster Service Info
 */
public class ClusterSelfInfoAction extends ClusterActionBase {

    @Override
    public String getCMD() {
        return "test_c_all";
    }

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        PrintWriter pw = httpServletResponse.getWriter();
        pw.print("<html>");
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            pw.print("Cluster is start<br/>");
            printSelfServiceInfo(pw);
            printMainServiceInfo(pw);
            pw.print("Other Server List:<br/>");
            // The other services are looked up relative to this node's own service, as given by
            // ClusterRedirector.
            List<ClusterService> cslist = ClusterConfigManager.getInstance().getOtherServices(ClusterRedirector.getInstance().getSelfService());
            for (int i = 0; i < cslist.size(); i++) {
                ClusterService cs = cslist.get(i);
                // Numbering starts at 1 for display.
                pw.print("NO" + (i + 1) + ": ");
                pw.print("ServiceName:" + cs.getServiceName() + " = " + cs.getIp() + ":" + cs.getPort() + "/" + cs.getWebAppName() + "<br/>");
                pw.print("------------------------------------------<br/>");
                pw.print("Test it(op = cluster_test) - RE:<br/>");
                try {
                    String re = requestClusterCommand(cs, "test_c_success");
                    pw.print(re + "<br/>");
                } catch (IOException ioe) {
                    pw.print(ioe.getMessage() + "<br/>");
                }
                pw.print("------------------------------------------<br/>");
                pw.print("<br/><br/><br/><br/>");
            }
        } else {
            pw.print("Cluster is close!<br/>");
        }
        pw.print("</html>");
    }


}
