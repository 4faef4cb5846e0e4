/*
 * Looks up a report process task by the taskId parameter and writes a JSON object that holds
 * either the task's back target or an error message.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BackTargetAction extends ActionNoSessionCMD {


  public BackTargetAction() {
  }

  public String getCMD() {
    return "get_back_target";
  }

  @Override
  public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
    String taskId = WebUtils.getHTTPRequestParameter(request, "taskId");
    PrintWriter writer = WebUtils.createPrintWriter(response);
    JSONObject jo = new JSONObject();
    if (taskId != null) {
      try{
        // A non-numeric taskId makes Long.parseLong throw NumberFormatException, and any failure
        // from the lookup lands in the catch, so the client gets JSON with an error key instead of
        // an exception.
        jo.put("backTarget",ProcessManager.getTask(Long.parseLong(taskId)).getBackTarget());
      }catch (Exception e){
        jo.put("error",e.getMessage());
      }
    } else {
      // A missing taskId is reported under the same error key rather than as an HTTP error status.
      jo.put("error","no task id");
    }
    jo.write(writer);
    writer.flush();
    writer.close();
  }

}
