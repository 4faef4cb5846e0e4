package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.privilege.auth.LdapAuthenticationProvider;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.privilege.base.FServicePrivilegeLoader;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.fs.web.UserInfo;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.StringUtils;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the platform services: decides whether the request belongs to a logged-in platform user.
 * A request without a login in its session is logged in once from the remember-me cookies.
 */
public abstract class AbstractFSAuthService extends NoSessionIDService {

    /**
     * The vote of the platform login: SUCCESS for a logged-in user, else FS_AUTH_ERROR (redirect to sign-in).
     */
    public PrivilegeVote getFSVote(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Reads the platform login already held for this request. Null means nobody is logged in
        // yet.
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        if (auth == null) {
            // The cookies are only tried when there is no login, so an existing session login is
            // never replaced by them. The login is read again afterwards because dealCookie stores
            // a new one in the session.
            dealCookie(req, res);
            auth = FSAuthenticationManager.exAuth4FineServer(req);
        }
        // An authentication object that exists but is not authenticated still gets FS_AUTH_ERROR.
        if (auth != null && auth.isAuthenticated()) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        return FSPrivilegeVote.FS_AUTH_ERROR;
    }

    /**
     * Logs the request in from the remember-me cookies (fsusername, fspassword, fsremember) when they hold a
     * user whose password still matches. res may be null (filters have none).
     */
    public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
        UserInfo info = new UserInfo();
        // False when the request carries no usable remember-me cookies. Nothing is logged in then.
        if (!info.analysisCookies(req)) {
            return;
        }
        String userName = info.getUserName();
        String password = info.getPassword();
        boolean needPassword = true;
        String authType = FSConfig.getInstance().getAuthenticateType();
        if (ComparatorUtils.equals("ldap", authType) || ComparatorUtils.equals("http", authType)) {
            // the outside authority checks the password, the platform only knows the name
            if (!outsideAuthenticate(userName, password, authType)) {
                return;
            }
            // The password was already accepted outside, so the provider below checks the user
            // without comparing the password.
            needPassword = false;
        }
        UsernamePasswordAuthentication authentication = new UsernamePasswordAuthentication(userName, password);
        // a provider of its own: the shared one's password flag is not touched here
        if (!new UserNamePassWordFSAuthenticationProvider(needPassword).authenticate(authentication)) {
            return;
        }
        User user = UserControl.getInstance().getByUserName(userName);
        // A name with no platform user ends here and writes no login.
        if (user == null) {
            return;
        }
        DaoFSAuthentication fsAuthentication = new DaoFSAuthentication(
                new com.fr.fs.base.entity.UserInfo(user.getId(), user.getUsername(), user.getPassword()));
        fsAuthentication.setRoot(authentication.isRoot());
        fsAuthentication.setAuthenticated(true);
        fsAuthentication.setAuthorities(authentication.getAuthorities());
        long userId = user.getId();
        // Creates a session if the request has none, since the login is stored in it.
        HttpSession session = req.getSession(true);
        // Loads the user's role names and data privileges into the session. res may be null here.
        PrivilegeInfoSessionMananger.login(new FServicePrivilegeLoader(userName,
                UserControl.getInstance().getAllSRoleNames(userId), UserControl.getInstance().getUserDP(userId)), session, res);
        session.setAttribute("fr_fs_auth_key", fsAuthentication);
        UserControl.getInstance().login(userId);
    }

    /**
     * Any authType other than "ldap" is handled as "http". Returns false when no http URL is set.
     */
    private static boolean outsideAuthenticate(String userName, String password, String authType) throws Exception {
        if (ComparatorUtils.equals("ldap", authType)) {
            String suffix = FSConfig.getInstance().getPrincipalSuffix();
            // For LDAP only, a configured suffix is appended to the name, e.g. "jdoe" with suffix
            // "@dept" is sent as "jdoe@dept".
            if (StringUtils.isNotEmpty(suffix)) {
                userName = userName + suffix;
            }
            return LdapAuthenticationProvider.getInstance().ldapAuthentication(userName, password);
        }
        String url = FSConfig.getInstance().getHttpUrl();
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
        provider.setUrl(url);
        return provider.authenticate(new UsernamePasswordAuthentication(userName, password));
    }
}
