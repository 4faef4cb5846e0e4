/*
 * Makes the add-folder action answer as JSONP: doWritePrint wraps the inherited result in a call
 * to the request's callback function, then flushes and closes the writer.
 */
package com.fr.fs.web.service.jsonp;

import com.fr.fs.web.service.FSEntryAddFolderAction;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class FSJsonpEntryAddFolderAction extends FSEntryAddFolderAction {
    
   @Override
   protected void doWritePrint(PrintWriter out, HttpServletRequest req, String result){
	   String callback = WebUtils.getHTTPRequestParameter(req, "callback");
	   // only identifier characters may appear in the callback name
	   if (callback != null) {
		   // For example, "cb.on$1<x>" becomes "cb.on$1x", because \w keeps only letters, digits
		   // and underscore.
		   callback = callback.replaceAll("[^\\w.$]", "");
	   }
       out.print(callback + "(" + result + ");");
       out.flush();
       out.close();
   }
}
