/*
 * Handles es_preload. It checks that a submit task id is non-negative, that the task exists and
 * that its report template can be read. It then registers a new WorkBookSession in
 * ReportProcessManager.submitTasks under a fresh process id and returns that id as {"processid":
 * ...}. Each failed check answers with a JSON object holding only an "error" string and stops.
 * registerProcess and generateProcessId are static synchronized, so generating an id, checking it
 * for a collision and inserting it happen under one class lock.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预加载excel提交的模版
 */
public class ExcelPreloadAction extends ActionNoSessionCMD {
    /**
     * Created lazily by the first generateProcessId call and then shared by every request.
     */
    private static java.util.Random random = null;

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing or non-numeric id makes parseLong throw before anything is written to the
        // response.
        long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        if (id < 0) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Task id is wrong!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(id);
        if (task == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "No Task found!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        // readBean looks the task's report path up under "reportlets"; a null result stops here,
        // so no session is registered for an unreadable template.
        if (FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets") == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "No Report found!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        WorkBookSession session = new WorkBookSession(id, null, null);
        String processid = registerProcess(session);
        JSONObject jo = new JSONObject();
        jo.put("processid", processid);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * cmd
     */
    public String getCMD() {
        return "es_preload";
    }


    /**
     * Draws again until the id is not already a key, so an existing session is never replaced;
     * e.g. two calls in the same millisecond that both draw 42 would collide, and the second draws
     * a new number.
     */
    private synchronized static String registerProcess(WorkBookSession session) {
        String id = generateProcessId();
        while (ReportProcessManager.submitTasks
                .containsKey(id)) {
            id = generateProcessId();
        }
        ReportProcessManager.submitTasks.put(id, session);
        return id;
    }

    private synchronized static String generateProcessId() {
        if (random == null) {
            random = new Random();
        }
        // Ids have the form "<millis>_<0..999>", e.g. "12345_42"; with clustering on and a named
        // self service this becomes "svcA_12345_42".
        String processid = System.currentTimeMillis() + "_"
                + random.nextInt(1000);
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            // 集群环境下以服务名作前缀
            ClusterService cs = ClusterRedirector.getInstance().getSelfService();
            if (cs != null && cs.getServiceName() != null) {
                return cs.getServiceName() + "_" + processid;
            }
        }
        return processid;
    }
}
