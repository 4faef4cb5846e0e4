/*
 * Handles an add-note request. It resolves the current user's id and name and looks up the
 * workflow task given by the taskId parameter. It then attaches the message parameter as a note on
 * the task's current route step and logs the action. The JSON reply is an empty object on success
 * and holds an "error" key when the id is missing or the task refuses the note.
 */
package com.fr.web.core.action2;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddNoteAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long uid = ProcessUtils.getCurrentUserId(req);
        String userName = ProcessUtils.getUserName(uid);
        String taskId = WebUtils.getHTTPRequestParameter(req, "taskId");
        String note = WebUtils.getHTTPRequestParameter(req, "message");
        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject json = new JSONObject();
        if(taskId != null) {
            // Long.parseLong throws NumberFormatException for a non-numeric taskId, and that
            // exception propagates out of the action.
            ProcessTaskImpl task = ProcessManager.getTask(Long.parseLong(taskId));
            if(!task.addNote(task.getCurrentRouteIdx(), userName, note)) {
                json.put("error", "failed to add note");
            } else {
                // Only a note that was added gets logged, with the localized add-note text as the
                // description.
                ProcessManager.log(uid,task.getProcessId(), task.getTaskId(), Inter.getLocText("RP_Add_Note"));
            }
        } else {
            json.put("error", "no task id");
        }

        // The writer is closed after the JSON is written, so nothing more can be sent on this
        // response.
        json.write(pw);
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "add_note";
    }
}
