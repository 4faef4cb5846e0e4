package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds a batch submit task over a template of the reportlets folder: taskname, reportPath and description from the
 * request, the logged-in user as its creator. Answers the new task's id.
 */
public class ExcelSubmitNoSessionCmd02 extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "taskname");
        String path = WebUtils.getHTTPRequestParameter(req, "reportPath");
        JSONObject json = new JSONObject();
        // Both taskname and reportPath are required. If either is blank, the answer is an error
        // and nothing is read or saved.
        if (StringUtils.isBlank(name) || StringUtils.isBlank(path)) {
            json.put("error", "param is illegal!");
        } else {
            // readBean gives null when no template is at that path under reportlets. The stream
            // only proves the template exists.
            InputStream in = FRContext.getCurrentEnv().readBean(path, "reportlets");
            if (in == null) {
                json.put("error", "No Report found!");
            } else {
                // Closed at once, since only the template's existence matters here.
                in.close();
                Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
                // Without a login or a principal, the task is saved with a null creator.
                String creator = auth == null || auth.getPrincipal() == null ? null : auth.getPrincipal().toString();
                long id = ExcelSubmitTaskDAO.getInstance().save(new ExcelSubmitTask(name, path,
                        WebUtils.getHTTPRequestParameter(req, "description"), creator));
                // A negative id from save is answered as a failure, not as an id.
                if (id < 0) {
                    json.put("error", "Do add task failed!");
                } else {
                    json.put("id", id);
                }
            }
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        json.write(out);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "es_add";
    }
}
