/*
 * Sends the login screen to a configured path with "_freeprivilege_=true" added, rendered through
 * TemplateUtils. The path is stored in a "LoginPath" XML child after whatever the superclass
 * writes.
 */
package com.fr.privilege.ui;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomLogin extends LoginUI {
    private String loginPath;

    public CustomLogin(){
        loginPath = StringUtils.EMPTY;
    }

    public CustomLogin(String path){
        this.loginPath = path;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    @Override
    public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The flag is joined with "&" if the path already has a query and with "?" otherwise. For
        // example, "/login.jsp" becomes "/login.jsp?_freeprivilege_=true", and "/login.jsp?a=1"
        // becomes "/login.jsp?a=1&_freeprivilege_=true".
        String loginURL = loginPath + (loginPath.indexOf("?") != -1 ? "&" : "?") + "_freeprivilege_" + "=true";

        return TemplateUtils.render(loginURL);
    }

    @Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
            if (reader.getTagName().equals("LoginPath")) {
            	// A LoginPath element without a path attribute sets loginPath to null.
            	loginPath = reader.getAttrAsString("path", null);
            }
        }
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // An empty or null path writes no LoginPath element, so reading it back leaves the
        // constructor's value.
        if(StringUtils.isNotEmpty(loginPath)) {
	        writer.startTAG("LoginPath");
			writer.attr("path", loginPath);
			writer.end();
		}
	}
}
