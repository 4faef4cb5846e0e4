/*
 * Makes the root-report action answer as JSONP: the JSONArray from the parent action is serialized
 * with toString, wrapped in a call to the request's callback function, then flushed and closed.
 */
package com.fr.fs.web.service.jsonp;

import com.fr.fs.web.service.FSMainModuleGetRootReportAction;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class FSJsonpModuleGetRootReportAction extends FSMainModuleGetRootReportAction {
    
   @Override
   protected void doWritePrint(PrintWriter out, HttpServletRequest req, JSONArray array){
	   String callback = WebUtils.getHTTPRequestParameter(req, "callback");
	   // only identifier characters may appear in the callback name
	   if (callback != null) {
		   // For example, "handler'x" becomes "handlerx", since quotes are not kept.
		   callback = callback.replaceAll("[^\\w.$]", "");
	   }
       out.print(callback + "(" + array.toString() + ");");
       out.flush();
       out.close();
   }
}
