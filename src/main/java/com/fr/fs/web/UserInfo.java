/*
 * Holds a user's login name, password and remember flag, and moves them to and from the three
 * login cookies named in FSLoadLoginAction. analysisCookies reads a request's cookies into the
 * fields. dealBrowserCookies writes the fields back with a two-week lifetime when remember is set,
 * or calls removeCookies otherwise. The password cookie carries two extra leading characters
 * before Base64 encoding, which reading strips off again.
 */
package com.fr.fs.web;

import com.fr.base.Base64;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;

import java.io.Serializable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName = null;
	private String password = null;
    private boolean remember = false;
    /**
     * 1209600 seconds is 14 days of 86400 seconds each.
     */
    private int cookieLife = 1209600; //自动登录cookie存活时间(秒): 2星期
    
    public UserInfo () {
    }
    
    public UserInfo(HttpServletRequest req) throws Exception {
    	analysisCookies(req);
    }
    
    public UserInfo(String userName, String password, boolean remember) {
    	this.userName = userName;
    	this.password = password;
    	this.remember = remember;
    }
    
    /**
     * 从cookies中解析出用户信息.
     * @param req HttpServletRequest
     * @return 如果成功解析, 返回true, 否则false
     * @throws Exception something goes wrong
     */
    public boolean analysisCookies(HttpServletRequest req) throws Exception {
        Cookie[] cookies = req.getCookies();
        if (cookies == null) {
        	return false;
        }
        
	    int i, n;
	    n = cookies.length;
	    // With fewer than three cookies of any names, parsing stops at once and no field is read.
	    if (cookies == null || n < 3) {
	        return false;
	    } else {
	        for (i = 0; i < n; i++) {
	    	    String name = cookies[i].getName();
	    
	    	    // Names match case-insensitively; if a name repeats, the last such cookie wins.
	    	    if (name.equalsIgnoreCase(FSLoadLoginAction.USERNAME)) {
	    	        userName = CodeUtils.cjkDecode(cookies[i].getValue());
	    	    } else if (name.equalsIgnoreCase(FSLoadLoginAction.PASSWORD)) {
	                String pwdSalt = cookies[i].getValue();
	                try {
	                    // Decodes and drops the first two characters, so a decoded "47secret"
	                    // gives "secret"; if decoding or substring throws, the raw cookie value is
	                    // kept.
	                    password = StringUtils.isEmpty(pwdSalt) ? pwdSalt : new String(Base64.decode(pwdSalt)).substring(2);
	                } catch (Exception e) {
	                	password = pwdSalt;
	                }
	    	    } else if (name.equalsIgnoreCase(FSLoadLoginAction.REMEMBER)) {
	    	        remember = Boolean.valueOf(cookies[i].getValue()).booleanValue();
	    	    }
	        }
	        // Success needs both name and password non-empty; fields filled in above stay set even
	        // when false is returned.
	        if (!StringUtils.isEmpty(this.userName) && !StringUtils.isEmpty(this.password)) {
	            return true;
	        }
	        return false;
	    }
    }

    public void dealBrowserCookies(HttpServletResponse
            res) throws Exception {
    	Cookie[] cookies = new Cookie[3];
    	cookies[0] = new Cookie(FSLoadLoginAction.USERNAME, CodeUtils.cjkEncode(userName)); //用户名
    	
        //密码加上一些随机字符，服务器上的验证时需要去掉加入字符
        
        String pwdSalt = String.valueOf(Math.random()).substring(2, 4) + password;
        cookies[1] = new Cookie(FSLoadLoginAction.PASSWORD, Base64.encode(pwdSalt.getBytes())); 
    	
    	cookies[2] = new Cookie(FSLoadLoginAction.REMEMBER, Boolean.valueOf(remember).toString()); //自动登录
    	
    	// In this branch the three cookies built above are never added to the response.
    	if (!remember) { //不选 '自动登录' 时, 删除登录cookies. 其它cookie不删
			removeCookies(res); 
    		return ;
    	}

		int age = cookieLife;
		for (int i = 0; i < 3; i++) {
			cookies[i].setMaxAge(age);
			res.addCookie(cookies[i]);
		}
    }
    
    /**
     * 删除登录信息cookies
     * @param res HttpServletResponse
     */
    public void removeCookies(HttpServletResponse res) {
    	// Only the password and remember cookies are replaced; a max age of -1 makes the browser
    	// keep them just until it exits.
    	Cookie[] cookies = new Cookie[2];
    	cookies[0] = new Cookie(FSLoadLoginAction.PASSWORD, "");
    	cookies[1] = new Cookie(FSLoadLoginAction.REMEMBER, "false");
    	
		for (int i = 0; i < 2; i ++) {
			cookies[i].setMaxAge(-1);
			res.addCookie(cookies[i]);
		}
    }
    
    public String getUserName() {
        return userName;
    }

    public void setUserName(String user) {
        this.userName = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String passwd) {
        this.password = passwd;
    }
    
    public void setRemember(boolean remember) {
    	this.remember = remember;
    }
}
