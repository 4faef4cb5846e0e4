/*
 * Makes the module-item action answer as JSONP: the JSONObject built by the parent action is
 * serialized with toString, wrapped in the request's callback call, then flushed and closed.
 */
package com.fr.fs.web.service.jsonp;

import com.fr.fs.web.service.FSMainGetModuleItemAction;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class FSJsonpGetModuleItemAction extends FSMainGetModuleItemAction {
    
   @Override
   protected void doWritePrint(PrintWriter out, HttpServletRequest req, JSONObject json){
	   String callback = WebUtils.getHTTPRequestParameter(req, "callback");
	   // only identifier characters may appear in the callback name
	   if (callback != null) {
		   // For example, "a b" becomes "ab", since whitespace is not kept.
		   callback = callback.replaceAll("[^\\w.$]", "");
	   }
       out.print(callback + "(" + json.toString() + ");");
       out.flush();
       out.close();
   }
}
