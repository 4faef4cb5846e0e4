package com.fr.web.core.action2;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers another node's cluster test (test_c_all asks each node for test_c_success): this node is up,
 * with its own and the main service's info.
 */
public class ClusterMainInfoAction extends ClusterActionBase {

    public String getCMD() {
        return "test_c_success";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = res.getWriter();
        // The output is HTML text: SUCCESS, then this node's info, then the main service's info.
        pw.print("SUCCESS<br/>");
        printSelfServiceInfo(pw);
        printMainServiceInfo(pw);
        pw.flush();
    }
}
