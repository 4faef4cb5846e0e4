package com.fr.privilege;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.ui.LoginUI;
import com.fr.script.Calculator;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The privilege settings (resources/privilege.xml of the Env): the root manager's name and
 * password, the authentication provider, the template privilege filter and the login page.
 * <p>
 * The file looks like:
 * <pre>
 * &lt;PrivilegeManager hasSetFSSystemPW="true"&gt;
 *   &lt;RootManager name="..." password="..."/&gt;
 *   &lt;ForwardUrl&gt;...&lt;/ForwardUrl&gt;
 *   &lt;AuthenticationProvider class="com.fr.privilege.providers.NoAuthenticationProvider"/&gt;
 *   &lt;PrivilegeFilter class="..."/&gt;
 *   &lt;LoginUI class="com.fr.privilege.ui.EmbeddedLogin"/&gt;
 * &lt;/PrivilegeManager&gt;
 * </pre>
 * Without a root name and a non-empty root password in the file nobody can log in as root.
 */
public class PrivilegeManager extends XMLFileManager {

    private static final String XML_TAG = "PrivilegeManager";
    private static final String ROOT_TAG = "RootManager";
    private static final String FORWARD_TAG = "ForwardUrl";
    private static final String PROVIDER_TAG = "AuthenticationProvider";
    private static final String FILTER_TAG = "PrivilegeFilter";

    /**
     * The cached instance. envChanged clears it, so the next getInstance reads the new Env's file.
     */
    private static PrivilegeManager manager = null;

    static {
        // 环境改变后重新读取
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                PrivilegeManager.envChanged();
            }
        });
    }

    private String rootManagerName = null;
    private String rootManagerPassword = null;
    // Stands for the password while none is set: random, never written nor shown, so no login matches it.
    private final String lockedPassword = UUID.randomUUID().toString();
    private Boolean hasFSSystemPW = null;
    private String forwardUrl = StringUtils.EMPTY;
    private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();
    private PrivilegeFilter privilegeFilter = null;
    private LoginUI ui = null;

    /**
     * The settings of the current Env, read from its file the first time.
     */
    public static synchronized PrivilegeManager getInstance() {
        // The check, the creation and the read all happen under the class lock. Another caller
        // waits until readXMLFile is done instead of seeing a half-read instance.
        if (manager == null) {
            manager = new PrivilegeManager();
            manager.readXMLFile();
        }
        return manager;
    }

    /**
     * Only drops the cache. An instance already handed out keeps the old Env's values.
     */
    private static synchronized void envChanged() {
        manager = null;
    }

    /**
     * True when the request's login is the root manager's. Otherwise answers the request (a
     * login page for no login, a refusal for another user) and returns false.
     */
    public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The report login is looked at before the platform login.
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        if (auth != null && auth.isRoot()) {
            return true;
        }
        // A logged-in user who is not root gets the role refusal. A request with no login, or one
        // not yet authenticated, gets the login answer.
        PrivilegeVote vote = auth != null && auth.isAuthenticated()
                ? PrivilegeVoteImpls.MP_ROLE_ERROR : PrivilegeVoteImpls.MP_AUTH_ERROR;
        vote.action(req, res);
        return false;
    }

    /**
     * The role names of the login a calculation runs for (the session's "Current_Au"); empty
     * when there is none.
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {
        // Null calculator gives an empty array, not null.
        if (calculator == null) {
            return new String[0];
        }
        Object auth = calculator.resolveVariable("Current_Au");
        return auth instanceof Authentication ? getRoleFromAuthentication((Authentication) auth) : new String[0];
    }

    /**
     * The names of the authentication's roles; empty for null.
     */
    public static String[] getRoleFromAuthentication(Authentication authentication) {
        if (authentication == null) {
            return new String[0];
        }
        Authority[] authorities = authentication.getAuthorities();
        String[] roles = new String[authorities.length];
        for (int i = 0; i < authorities.length; i++) {
            // A null authority keeps its slot as a null name, so the result always has as many
            // entries as the authorities.
            roles[i] = authorities[i] == null ? null : authorities[i].getName();
        }
        return roles;
    }

    public String getRootManagerName() {
        return rootManagerName;
    }

    public void setRootManagerName(String rootManagerName) {
        this.rootManagerName = rootManagerName;
    }

    /**
     * The root password; while none is set, a random one that no login can give.
     */
    public String getRootManagerPassword() {
        // Both null and "" count as unset. The random value is new for each instance, and writeXML
        // writes the field, never this value.
        return StringUtils.isEmpty(rootManagerPassword) ? lockedPassword : rootManagerPassword;
    }

    public void setRootManagerPassword(String rootManagerPassword) {
        this.rootManagerPassword = rootManagerPassword;
    }

    /**
     * True once the platform's first login has set the root manager, or the file names a
     * root password.
     */
    public boolean hasSetFSSystemPW() {
        // An explicit flag wins over the password. With hasSetFSSystemPW="false" and a password in
        // the file, this still returns false.
        return hasFSSystemPW != null ? hasFSSystemPW.booleanValue() : StringUtils.isNotEmpty(rootManagerPassword);
    }

    public void setHasFSSystemPW(boolean hasFSSystemPW) {
        this.hasFSSystemPW = Boolean.valueOf(hasFSSystemPW);
    }

    /**
     * Where a root login goes when it has no page to go back to; empty for none.
     */
    public String getForwardUrl() {
        return forwardUrl;
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    /**
     * Null puts back the provider for no user store.
     */
    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        // Never null, so callers need no null check.
        this.authenticationProvider = authenticationProvider == null
                ? new NoAuthenticationProvider() : authenticationProvider;
    }

    public PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }

    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        this.privilegeFilter = privilegeFilter;
    }

    /**
     * The kind of the privilege filter (PrivilegeFilter.getID), -1 when there is none.
     */
    public int getPrivilegeFilterType() {
        return privilegeFilter == null ? -1 : privilegeFilter.getID();
    }

    /**
     * The login page; null means the embedded one.
     */
    public LoginUI getUi() {
        return ui;
    }

    public void setUi(LoginUI ui) {
        this.ui = ui;
    }

    public String fileName() {
        return "privilege.xml";
    }

    public void readXML(XMLableReader reader) {
        // The root tag's attributes carry only hasSetFSSystemPW. Returning here keeps the tag
        // branches off the attribute pass. Boolean.valueOf gives false for anything but "true",
        // ignoring case.
        if (reader.isAttr()) {
            String set = reader.getAttrAsString("hasSetFSSystemPW", null);
            if (set != null) {
                hasFSSystemPW = Boolean.valueOf(set.trim());
            }
            return;
        }
        String tag = reader.getTagName();
        if (ROOT_TAG.equals(tag)) {
            // A missing attribute sets the field to null, replacing any earlier value.
            rootManagerName = reader.getAttrAsString("name", null);
            rootManagerPassword = reader.getAttrAsString("password", null);
        } else if (FORWARD_TAG.equals(tag)) {
            String url = reader.getElementValue();
            // The URL is trimmed. An element with no value gives empty, which writeXML then leaves
            // out.
            forwardUrl = url == null ? StringUtils.EMPTY : url.trim();
        } else if (PROVIDER_TAG.equals(tag)) {
            XMLable provider = GeneralXMLTools.readXMLable(reader);
            // An element of another type is ignored, and the provider set before it stays.
            if (provider instanceof AuthenticationProvider) {
                authenticationProvider = (AuthenticationProvider) provider;
            }
        } else if (FILTER_TAG.equals(tag)) {
            XMLable filter = GeneralXMLTools.readXMLable(reader);
            if (filter instanceof PrivilegeFilter) {
                privilegeFilter = (PrivilegeFilter) filter;
            }
        } else if (LoginUI.XML_TAG.equals(tag)) {
            XMLable loginUI = GeneralXMLTools.readXMLable(reader);
            if (loginUI instanceof LoginUI) {
                ui = (LoginUI) loginUI;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The flag is written only once set, so a file without it goes on deriving the answer from
        // the password.
        if (hasFSSystemPW != null) {
            writer.attr("hasSetFSSystemPW", hasFSSystemPW.booleanValue());
        }
        // RootManager is left out when both values are null. Null members are left out too, so
        // reading the file back gives null again.
        if (rootManagerName != null || rootManagerPassword != null) {
            writer.startTAG(ROOT_TAG);
            if (rootManagerName != null) {
                writer.attr("name", rootManagerName);
            }
            if (rootManagerPassword != null) {
                writer.attr("password", rootManagerPassword);
            }
            writer.end();
        }
        if (StringUtils.isNotEmpty(forwardUrl)) {
            writer.startTAG(FORWARD_TAG).textNode(forwardUrl).end();
        }
        GeneralXMLTools.writeXMLable(writer, authenticationProvider, PROVIDER_TAG);
        GeneralXMLTools.writeXMLable(writer, privilegeFilter, FILTER_TAG);
        GeneralXMLTools.writeXMLable(writer, ui, LoginUI.XML_TAG);
        writer.end();
    }
}
