/*
 * Serves the "error" op as a singleton by rendering the bundled error.html template. The template
 * parameters are the request's session-ID parameter map plus the server charset.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.stable.CodeUtils;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出报表的错误页面.
 */
public class ErrorPageHandler extends NoSessionIDService {

	public static final ErrorPageHandler INSTANCE = new ErrorPageHandler();

	public static ErrorPageHandler getInstance(){
		return INSTANCE;
	}
	
	private ErrorPageHandler() {

	}

	@Override
	public String actionOP() {
		return "error";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		String tem = "/com/fr/web/core/error.html";
		Map map = WebUtils.createSessionIDParameterMap(req);
		
		// The charset is HTML-encoded because it is substituted into the page markup.
		map.put("charset", CodeUtils.htmlEncode(ConfigManager.getInstance().getServerCharset()));
		
        WebUtils.writeOutTemplate(tem, res, map);
	}

}
