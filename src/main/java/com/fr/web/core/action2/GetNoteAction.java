/*
 * Returns a process task's note as JSON for the "get_note" command. The taskId parameter is parsed
 * as a long and looked up through the task DAO, and the task's note text is parsed into a JSON
 * array and written out. With no taskId or no matching task, an empty array "[]" is written.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetNoteAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String taskID = WebUtils.getHTTPRequestParameter(req, "taskId");

        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONArray jsonArray = new JSONArray();

        if (taskID != null) {
            // A non-numeric taskId makes parseLong throw before anything is written.
            long id = Long.parseLong(taskID);
            ProcessTaskImpl task = ProcessTaskImplDAO.getInstance().findByID(id);
            if (task != null) {
                jsonArray = new JSONArray(task.getNote());
            }
        }

        jsonArray.write(writer);
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "get_note";
    }
}
