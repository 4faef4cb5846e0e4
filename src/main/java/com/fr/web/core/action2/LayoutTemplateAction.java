/*
 * Returns a layout HTML fragment chosen by the "cmd" parameter. The name selects a file in the
 * bundled layout folder and is also passed to the template as layoutType.
 */
package com.fr.web.core.action2;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LayoutTemplateAction extends NoSessionIDService{

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String layoutType = WebUtils.getHTTPRequestParameter(req, "cmd");
		// A blank name produces an empty response with nothing written.
		if(StringUtils.isBlank(layoutType)){
			return;
		}
		// 布局名用于拼接模板路径, 不允许跳出布局目录
		if(layoutType.contains("..")){
			return;
		}
		Map map = new HashMap();
		map.put("layoutType",layoutType);
		PrintWriter pw = WebUtils.createPrintWriter(res);
		// For example, cmd "grid" renders "/com/fr/web/core/js/layout/grid.html".
		TemplateUtils.dealWithTemplate("/com/fr/web/core/js/layout/" + layoutType+".html", pw, map);
		pw.flush();
		pw.close();
	}

	@Override
	public String actionOP() {
		return "__layout__";
	}

}
