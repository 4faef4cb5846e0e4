/*
 * Base for login screens. redirect2LoginUI sends an HTTP redirect to whatever the subclass's
 * createURL returns. The XML methods are empty here, so subclasses call super and then handle
 * their own elements. clone delegates to Object.clone.
 */
package com.fr.privilege.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class LoginUI implements XMLable{

    public void redirect2LoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception{
        res.sendRedirect(createURL(req, res));
    }

    /**
     * 根据不同登录方式，生成URL
     * @param req 请求
     * @param res 响应
     * @return URL
     */
    public abstract String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception;

    public static final String XML_TAG = "LoginUI";

	@Override
	public void readXML(XMLableReader reader) {

	}

	@Override
	public void writeXML(XMLPrintWriter writer) {

	}
	
	@Override
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
}
