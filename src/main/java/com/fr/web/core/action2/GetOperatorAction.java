/*
 * Handles get_operator by looking up a report process by id and collecting the operator arrays of
 * each of its nodes. The result is either one array per node or a single flattened array,
 * depending on byNode.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据Process的ID获取所有需要审批的执行者.
 *
 */
@SuppressWarnings("all")
public class GetOperatorAction extends ActionNoSessionCMD {

    public GetOperatorAction() {

    }

    /**
     * 命令名称
     *
     */
    public String getCMD() {

        return "get_operator";
    }


    /**
     * 执行动作
     * byNode：每个node一组
     * byNode=false表示所有执行者合并为一个数组
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String processId = WebUtils.getHTTPRequestParameter(req, "processId");
        String sByNode = WebUtils.getHTTPRequestParameter(req, "byNode");
        PrintWriter pw = WebUtils.createPrintWriter(res);

        // byNode is false unless the parameter reads "true", ignoring case.
        boolean byNode = (sByNode != null && Boolean.valueOf(sByNode));

        JSONArray returnJA = new JSONArray();
        // A missing processId yields an empty array.
        if (processId != null) {
            // A non-numeric processId throws NumberFormatException.
            long l_processId = Long.parseLong(processId);
            ReportProcess rp = ReportProcessDAO.getInstance().findByID(l_processId);
            // An unknown process id gives zero nodes, so the output is an empty array.
            String[] nodesIds = rp == null ? new String[0] : rp.getNodesArr();
            for (int i = 0; i < nodesIds.length; i++) {
                long l_nodeId = Long.parseLong(nodesIds[i]);
                JSONArray executors = ProcessNodeDAO.getInstance().findByID(l_nodeId).getAllOperator();
                if (byNode) {
                    // With byNode, two nodes having 2 and 3 operators give [[a,b],[c,d,e]];
                    // without it the result is [a,b,c,d,e].
                    returnJA.put(executors);
                } else {
                    for (int j = 0; j < executors.length(); j++) {
                        JSONObject jo = executors.getJSONObject(j);
                        returnJA.put(jo);
                    }
                }
            }
        }

        returnJA.write(pw);

        pw.flush();
        pw.close();
    }
}
