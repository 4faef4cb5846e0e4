package com.fr.web.core.action2;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 持有当前的请求处理器，可注入自定义实现
 */
public class RequestHandlerHolder {
	/**
	 * Static and shared by every request. A replacement applies to all calls made after it is set.
	 */
	private static ActionHandler handler;

	static {
		handler = ActionHandler.DEFAULT;
	}

	private RequestHandlerHolder(){}

	/**
	 * 注入实现的handler
	 * @param h	    requestHandler
	 */
	public static void setHandler(ActionHandler h){
		// Passing null makes every later handle call throw.
		handler = h;
	}

	/**
	 * 处理方法
	 * @param req	请求
	 * @param res	响应
	 * @throws Exception	异常
	 */
	public static void handle(HttpServletRequest req, HttpServletResponse res) throws Exception{
		handler.handle(req, res);
	}
}
