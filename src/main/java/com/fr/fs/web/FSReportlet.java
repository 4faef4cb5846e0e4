/*
 * Binds a template path, a report name and a parameter map to a reportlet and builds the report
 * session for a request. createSessionIDInfor copies the parameters into the session attributes
 * and onto the request. It then builds a ReportSessionIDInfor from the cached template, the name,
 * the path, the actor and a role authentication. The role string is built from the HTTP session's
 * authority and position attributes. The setters change path or parameters for sessions created
 * afterwards.
 */
package com.fr.fs.web;

import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.privilege.authentication.FSRoleAuthentication;
import com.fr.stable.Actor;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.reportlet.FixedPolicyReportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FSReportlet extends FixedPolicyReportlet{
	
	private String bookPath;
	private String name;
	/**
	 * Must be non-null when createSessionIDInfor runs, since it is both copied and iterated there.
	 */
	private Map parameterMap;
	
	
	public FSReportlet(String bookPath, String name, Map parameterMap, Actor pathActor) {
		super(pathActor);
		this.name = name;
		this.bookPath = bookPath;
		this.parameterMap = parameterMap;
	}
	
	public void setTplPath(String tplPath) {
		this.bookPath = tplPath;
	}
	
	public void setParameterMap(Map parameterMap) {
		this.parameterMap = parameterMap;
	}
	
	public SessionProvider createSessionIDInfor(HttpServletRequest req,
    		String sessionID, Map sessionAttr) throws WebletException {
		// Parameters overwrite session attributes with the same key; a null key is copied into the
		// session map but skipped on the request, whose attributes need a string name.
		sessionAttr.putAll(parameterMap);
		Iterator iterator = parameterMap.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			if (key != null) {
				req.setAttribute(key.toString(), parameterMap.get(key));
			}
		}
    	// createReport runs once per session, so a path changed through setTplPath only affects
    	// sessions created after the change.
    	return new ReportSessionIDInfor(sessionID, sessionAttr, createReport(AbstractReportletRequest.getInstance(req)), name , bookPath, 
    			getActor(),
    			new FSRoleAuthentication(getUserRoleString(req)));
	}
	
	//由会话中的权限和职位属性拼出角色字符串, 以 & 分隔
	private String getUserRoleString(HttpServletRequest req) {
		// getSession(false) does not create a session; without one the role falls through to
		// ROLE_UNDEFINED.
		HttpSession session = req.getSession(false);
		if (session != null) {
			Object role = session.getAttribute("fr_authority");
			Object position = session.getAttribute("fr_userposition");
			if (role == null && position == null) {
				return PrivilegeConstants.ROLE_UNDEFINED;
			} else {
				FArray fArray = new FArray();
				// Authority may be an FArray of roles or a single string; any other type fails the
				// String cast.
				if (role instanceof FArray) {
					fArray.add((FArray)role);
				} else if (role != null) {
					fArray.add((String)role);
				}
				
				if (position instanceof FArray) {
					FArray userPosition = (FArray)position;
					for (int i = 0; i < userPosition.length(); i++) {
						JSONObject p = (JSONObject)userPosition.elementAt(i);
						try {
							// Department and job title are joined with no separator: departments
							// "Sales" and jobTitle "Manager" give "SalesManager". A position
							// missing either key is logged and skipped.
							fArray.add(p.getString("departments")+p.getString("jobTitle"));
						} catch (JSONException e) {
							FRLogger.getLogger().info(e.getMessage());
						}
					}
				} else if (position != null){
					fArray.add((String) position);
				}
				
				int length = fArray.length();
				if (length > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < length; i++) {
						// Every entry, the last included, is followed by "&", so roles "admin" and
						// "SalesManager" give "admin&SalesManager&".
						sb.append(fArray.elementAt(i).toString()).append("&");
					}
					return sb.toString();
				}
			}
		}
		// Also reached when attributes exist but the collected list ends up empty.
		return PrivilegeConstants.ROLE_UNDEFINED;
	}
	
	public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
		// Looks the template up by bookPath in the shared ReportCacheManager; the request argument
		// is not used.
		ReportEntry entry = ReportCacheManager.getInstance().getReportEntry(this.bookPath);
		return new WorkBookTemplateDelegate(entry, false);
	}
}
