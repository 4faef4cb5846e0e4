/*
 * Shared helpers for cluster commands: two write HTML fragments about this node and the main node
 * to a writer, and one sends a command to another node over HTTP and returns the reply.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.http.HttpClient;
import com.fr.web.core.ActionNoSessionCMD;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

public abstract class ClusterActionBase extends ActionNoSessionCMD {
    /**
     * Without a known self service, the local IP and port are printed in red instead of the
     * service fields.
     */
    protected static void printSelfServiceInfo(PrintWriter myPW) {
        ClusterService selfService = ClusterRedirector.getInstance().getSelfService();
        if (selfService != null) {
            myPW.print("SELF:<br/>");
            myPW.print("ServiceName:" + selfService.getServiceName() + "<br/>");
            myPW.print("IP:" + selfService.getIp() + "<br/>");
            myPW.print("PORT:" + selfService.getPort() + "<br/>");
            myPW.print("WebAppName:" + selfService.getWebAppName() + "<br/>");
            myPW.print("<br/>");
            return;
        }
        myPW.print("<font color='red'>");
        myPW.print("Can not find Own Service Info. <br/>LocalIP:" + ClusterRedirector.getInstance().getLocalIp() + "<br/>LocalPort:" + ClusterRedirector.getInstance().getLocalPort() + "<br/>");
        myPW.print("</font><br/>");
    }

    protected static void printMainServiceInfo(PrintWriter myPW) {
        // Printed only when the cluster config uses sharing; a missing main service shows as null.
        if (ClusterConfigManager.getInstance().isUseShare()) {
            ClusterService mainService = ClusterRedirector.getInstance().getMainService();
            myPW.print("<font color='blue'>Main Service Name: " + (mainService == null ? null : mainService.getServiceName()) + "<br/><font>");
        }
    }

    protected static String requestClusterCommand(ClusterService cs, String cmd) throws IOException {
        String urlHead = "http://" + cs.getIp() + ":" + cs.getPort() + "/" + cs.getWebAppName() + "/" + ConfigManager.getInstance().getServletMapping();
        HashMap map = new HashMap();
        map.put("op", "fr_cluster");
        map.put("cmd", cmd);
        HttpClient httpClient = new HttpClient(urlHead, map);
        int responseCode = httpClient.getResponseCode();
        // Any status but 200 comes back as its number in text, e.g. "404"; otherwise the body is
        // read and the client is released in finally.
        if (responseCode != 200) {
            return responseCode + "";
        }
        try {
            return httpClient.getResponseText();
        } finally {
            httpClient.release();
        }
    }
}
