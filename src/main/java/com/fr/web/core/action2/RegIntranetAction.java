/*
 * Builds a registration information file for download. It parses the __parameters__ request value
 * as a JSON object and adds the version, the machine's MAC address and the context path. The
 * result is sent as UTF-8 text in an attachment named RegistrationInformation.txt. A single shared
 * instance is reached through getInstance.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.stable.Consts;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegIntranetAction extends NoSessionIDService {
	
    /**
     * Created eagerly when the class loads; the private constructor below keeps other code from
     * making more instances.
     */
    private static RegIntranetAction instance = new RegIntranetAction();
    private RegIntranetAction(){
        
    }
   
    public static RegIntranetAction getInstance() {
        return instance;
    }

	public String actionOP() {
		return "reg_intranet";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
						String op) throws Exception {
		sendRegistrationInfo(req, res);
	}
	
	private static void sendRegistrationInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {  	
		// The replacements lowercase the COMPANYNAME and PROJECTNAME keys before parsing, e.g.
		// {"COMPANYNAME":"x"} becomes {"companyname":"x"}; replaceAll also changes those words
		// wherever they appear in values.
		String uri = WebUtils.getHTTPRequestParameter(req, "__parameters__").replaceAll("COMPANYNAME", "companyname").replaceAll("PROJECTNAME", "projectname");    	
		JSONObject json = new JSONObject(uri);
		json.put("VERSION", Consts.VERSION);		  
		json.put("MACADDRESS", GeneralUtils.getMacAddress());		
		// Every slash is removed, so a context path "/webroot" becomes "webroot"; it is stored
		// under the key returned by getCurrentAppNameOfEnv.
		String contPath = req.getContextPath().replaceAll("/", "");
		json.put(GeneralContext.getCurrentAppNameOfEnv(), contPath);			
		
		  
		res.setHeader("Cache-Control", "public");		
		// Cache-Control max-age is in seconds, so 3 * 60 allows caching for 180 seconds.
		res.setHeader("Cache-Control", "max-age=" + 3 * 60);
		res.setContentType("application/octet-stream");		
		res.setHeader("extension", "txt");  	
		res.setHeader("Content-disposition", "attachment; filename=RegistrationInformation.txt");  	
		try {			  
			OutputStream out = res.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			out.close();
		}
		catch(Exception e) {			  	
		  	FRContext.getLogger().error(e.getMessage(), e);		  	
		}  	
	}


	
}
