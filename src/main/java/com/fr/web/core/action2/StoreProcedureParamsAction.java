/*
 * Reads a stored procedure from the XML request body, asks the current environment for its
 * parameters, and writes them back as XML to the response stream.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.ParameterProvider;
import com.fr.web.core.action2.ActionContext;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取存储过程的参数
 */
public class StoreProcedureParamsAction implements UserActionCMD {


	/**
	 * 读取请求中的存储过程，并输出其参数
	 *
	 * @param req         请求
	 * @param res         响应
	 * @param currentinfo 当前用户信息
	 * @param cmd         命令
	 * @throws Exception  异常
	 */
	public void actionCMD4User(HttpServletRequest req,
                              HttpServletResponse res,
                              ActionContext currentinfo, Object cmd)
			throws Exception {
		// The request body is read as the stored procedure XML, and the currentinfo and cmd
		// arguments are not used.
		StoreProcedure sp = DavXMLUtils.readXMLStoreProcedure(req.getInputStream());
		ParameterProvider[] pps = FRContext.getCurrentEnv().getStoreProcedureParameters(sp);
		OutputStream out = res.getOutputStream();
		DavXMLUtils.writeXMLFileParameters(pps, out);
		out.flush();
		out.close();
	}

	/**
	 * 返回cmd值
	 *
	 * @return cmd值
	 */
	public String getCMD() {
		return "design_sp_pars";
	}
}
