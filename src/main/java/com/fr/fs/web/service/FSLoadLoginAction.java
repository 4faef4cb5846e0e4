/*
 * Handles the login command by reading a user name and password from the request and checking them
 * against the root manager account, an external LDAP or HTTP check, and the stored user records.
 * On success it puts a privilege loader and the authentication object into the session. actionCMD
 * drives the flow, and dealLoginInfo decides whether the login succeeds. signOnSuccess or
 * signOnFailure then writes the reply, which is either a redirect or a small JSON body. A
 * mobile-app request that claims the isFirstTime flag is handed to the configured login action
 * after the mobile plate registers its data. The static fields here are shared by every request.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.FSRegisterForBI;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FailResult;
import com.fr.fs.privilege.auth.LdapAuthenticationProvider;
import com.fr.fs.privilege.auth.SuccessResult;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FServicePrivilegeLoader;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.UserInfo;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录
 */
public class FSLoadLoginAction extends ActionNoSessionCMD {
    /**
     * USERNAME and PASSWORD are public and static, and actionCMD switches them to the older names
     * when the newer parameter is empty, so every later reader of these fields sees that change;
     * actionCMD itself reads the parameters by literal name.
     */
    public static String USERNAME = "fsusername";
    public static String PASSWORD = "fspassword";
    public static String REMEMBER = "fsremember";
    /**
     * Guard for the mobile branch: claimFirstTime clears it under the class lock so that only one
     * request holds the branch at a time, and the finally block in actionCMD sets it back to true.
     */
    private static boolean isFirstTime = true;

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // A mobile-app request that wins claimFirstTime has the mobile plate register its data and
        // is then passed to whatever login action FSConfig holds, and this method returns at once;
        // a mobile request that finds the flag already cleared falls through to the ordinary login
        // below.
        if (WebUtils.isMobileAPPRequest(req) && claimFirstTime()) {
            try {
                PlateFactory.getPlateWithPlateName(FSConstants.PLATE.MOBILE).registerData();
                FSConfig.getInstance().getLoginAction().actionCMD(req, res);
            } finally {
                // The flag is restored and this instance is put back as the configured login
                // action even when registration or the delegated action throws.
                synchronized (FSLoadLoginAction.class) {
                    isFirstTime = true;
                }
                FSConfig.getInstance().setLoginAction(this);
            }
            return;
        }
        // The newer parameter "fsusername" is tried first, and only an empty value falls back to
        // "username".
        String userName = WebUtils.getHTTPRequestParameter(req, "fsusername");
        if (StringUtils.isEmpty(userName)) {
            //兼容一下老的模板
            USERNAME = "username";
            userName = WebUtils.getHTTPRequestParameter(req, "username");
        }
        // The password follows the same fallback as the user name, from "fspassword" to
        // "password".
        String password = WebUtils.getHTTPRequestParameter(req, "fspassword");
        if (StringUtils.isEmpty(password)){
            //兼容一下老的模板
            PASSWORD = "password";
            password = WebUtils.getHTTPRequestParameter(req, "password");
        }

        // isTemplate is true only for the exact text "true"; it selects which session attribute
        // holds the return URL, and dealLoginInfo uses it to finish template logins after an
        // external check alone.
        boolean isTemplate = ComparatorUtils.equals("true",WebUtils.getHTTPRequestParameter(req, "isTemplate"));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // On success the login cookies are written, with the remember flag parsed by
        // Boolean.valueOf, so any value other than a case-insensitive "true" means false.
        if (dealLoginInfo(req, res, userName, password, isTemplate)) {
            (new UserInfo(userName, password, Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "fsremember")).booleanValue())).dealBrowserCookies(res);
            String originalURL = null;
            Object attribute;
            HttpSession session = req.getSession(true);
            if (isTemplate) {
                attribute = session.getAttribute("fr_template_originalUrl");
            } else {
                attribute = session.getAttribute("originalURL");
            }
            // With no stored URL, the default URL template is rendered with the current
            // milliseconds appended after its trailing "_="; otherwise "&_=" and the milliseconds
            // are added to the stored URL, so each reply carries a distinct URL.
            if (attribute == null) {
                originalURL = TemplateUtils.render(getRenderUrl() + System.currentTimeMillis());
            } else {
                originalURL = attribute.toString() + "&_=" + System.currentTimeMillis();
            }
            signOnSuccess(req, res, writer, originalURL);
        } else {
            signOnFailure(req, writer);
        }
        // The writer is closed after either branch; when signOnSuccess redirected, nothing was
        // printed to it.
        writer.flush();
        writer.close();
    }

    /**
     * Sends an HTTP redirect only when "__redirect__" is exactly "true"; otherwise it prints
     * {"url" : ...} with the URL placed as is between the quotes.
     */
    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter out, String originalURL) throws IOException {
        if ("true".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__"))) {
            res.sendRedirect(originalURL);
        } else {
            out.print("{\"url\" : \"" + originalURL + "\"}");
        }

    }

    /**
     * The failure reply is always the same body and does not depend on the request.
     */
    protected void signOnFailure(HttpServletRequest req, PrintWriter out) {
        out.print("{\"fail\" : true}");
    }

    public String getCMD() {
        return "login";
    }

    /**
     * Being static and synchronized makes the check and the clear one atomic step, so among
     * requests racing for the flag only one gets true.
     */
    private static synchronized boolean claimFirstTime() {
        if (!isFirstTime) {
            return false;
        }
        isFirstTime = false;
        return true;
    }

    /**
     * Returns whether the user is now logged in. The root user always goes to the local check with
     * a password. Anyone else is rejected at once unless FS support is registered or isTemplate is
     * set. Under "ldap" or "http" the external check must pass: a template login then ends as
     * logged in, and a non-template login goes to the local check without a password. Under any
     * other type the local check needs the password.
     */
    private boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String userName, String password, boolean isTemplate)
            throws Exception {

        boolean needPassWord = true, login = false;
        boolean isRoot = isRootUser(userName, password);

        boolean success;

        if (isRoot) {
            needPassWord = true;
        } else {
            if(FSRegisterForBI.isSupportFS() || isTemplate){
                //ldap或http认证成功后,不需要密码验证
                if (ComparatorUtils.equals("ldap",FSConfig.getInstance().getAuthenticateType()) ||
                        ComparatorUtils.equals("http",FSConfig.getInstance().getAuthenticateType())){
                    boolean dealWithAuth = doAuthentication(userName, password);
                    if (!dealWithAuth){
                        return false;
                    }

                    //是模板的实体live(不是模板的实体,则不需要验证密码),不需要做其他的处理,直接设置登录状态就行
                    if (isTemplate){
                        // A template login that passed the external check returns true here
                        // without putting anything into the session.
                        login = true;
                    } else {
                        needPassWord = false;
                    }
                }
            } else {
                return false;
            }
        }

        if (!login){
            // The provider is built with needPassWord; when it fails, or when no user record
            // matches the name, the result is a FailResult.
            UserNamePassWordFSAuthenticationProvider instance = new UserNamePassWordFSAuthenticationProvider(needPassWord);
            instance.setNeedPassword(needPassWord);
            UsernamePasswordAuthentication usernamePasswordAuthentication = new UsernamePasswordAuthentication(userName, password);
            DaoFSAuthentication fsAuthentication = null;
            final AuthenticateResult authenticateResult;
            if (!instance.authenticate(usernamePasswordAuthentication)) {
                authenticateResult = new FailResult("No User & Password Exist!");
            } else {
                User user4Name = UserControl.getInstance().getByUserName(userName);
                if(user4Name!=null){
                    fsAuthentication = new DaoFSAuthentication(new com.fr.fs.base.entity.UserInfo(user4Name.getId(),user4Name.getUsername(),user4Name.getPassword()));
                    // The root flag and authorities are copied from the
                    // UsernamePasswordAuthentication object that was passed to the provider.
                    fsAuthentication.setRoot(usernamePasswordAuthentication.isRoot());
                    fsAuthentication.setAuthenticated(true);
                    fsAuthentication.setAuthorities(usernamePasswordAuthentication.getAuthorities());
                    authenticateResult = new SuccessResult(fsAuthentication);
                }else{
                    authenticateResult = new FailResult("No User & Password Exist!");
                }

            }
            success = authenticateResult.success();
            if (success) {
                FSAuthentication currentFSAuthentication = authenticateResult.getFSAuthentication();
                long userId = currentFSAuthentication.getUserInfo().getId();
                HttpSession session = req.getSession(true);
                // The privilege loader carries the user's role names and the value from getUserDP;
                // the auth object is stored under "fr_fs_auth_key", which FSLoadLogoutAction later
                // reads to log the same user id out.
                PrivilegeInfoSessionMananger.login(new FServicePrivilegeLoader(userName, UserControl.getInstance().getAllSRoleNames(userId), UserControl.getInstance().getUserDP(userId)), session, res);
                session.setAttribute("fr_fs_auth_key", currentFSAuthentication);

                UserControl.getInstance().login(userId);
                login = true;
            }
        }


        return login;
    }

    private boolean doAuthentication(String userName, String password) throws Exception {

        if (ComparatorUtils.equals("ldap", FSConfig.getInstance().getAuthenticateType())) {
            String suffix = FSConfig.getInstance().getPrincipalSuffix();
            if (StringUtils.isNotEmpty(suffix)) {
                userName = userName + suffix;
            }
            return LdapAuthenticationProvider.getInstance().ldapAuthentication(userName, password);
        } else {
            String url = FSConfig.getInstance().getHttpUrl();
            if (StringUtils.isNotEmpty(url)) {
                Authentication authentication =
                        new UsernamePasswordAuthentication(userName, password);
                HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
                provider.setUrl(url);
                return provider.authenticate(authentication);
            }
        }

        return false;
    }

    /**
     * Both templates end in "_=" so that actionCMD can append the timestamp; which one is used
     * depends on FSRegisterForBI.isSupportFS.
     */
    protected String getRenderUrl() {
        return FSRegisterForBI.isSupportFS() ? FSDEFAULTURL : PLATFORMDEFAULTURL;
    }

    /**
     * Both values must be non-empty and equal to the configured root name and password; an empty
     * password never matches, even if the configured one is empty.
     */
    private boolean isRootUser(String username, String password) {
        if (!StringUtils.isNotEmpty(username) || !ComparatorUtils.equals(username, PrivilegeManager.getInstance().getRootManagerName())){
            return false;
        }
        if (!StringUtils.isNotEmpty(password) || !ComparatorUtils.equals(password, PrivilegeManager.getInstance().getRootManagerPassword())){
            return false;
        }
        return true;
    }

    /**
     * The ${serverURL} and ${servletURL} placeholders are filled in by TemplateUtils.render.
     */
    private static final String FSDEFAULTURL = "${serverURL}${servletURL}?op=fs&_=";
    private static final String PLATFORMDEFAULTURL = "${serverURL}${servletURL}?op=fr_platform&_=";

}
