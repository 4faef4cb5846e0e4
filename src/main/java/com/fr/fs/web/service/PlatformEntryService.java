/*
 * Serves the platform entry page. When FSRegisterForBI reports support, the whole request goes to
 * FSOpenEntryService; otherwise the session is prepared and the caller is authenticated, with one
 * retry after dealCookie. Only a root user gets the rendered page, and anyone else gets the
 * auth-error vote. Rendering fills a map of flags and config values and writes it into one of
 * three HTML templates, chosen from the request and the locale. supportModules exposes a static
 * list of module ids that is filled lazily and shared by all callers.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.FSRegisterForBI;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StableUtils;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PlatformEntryService extends AbstractFSAuthService {
    /**
     * Shared by every instance and starts empty; the first supportModules call fills it.
     */
    private static List<String> modules = new ArrayList<String>();
    public String actionOP() {
        return "fr_platform";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The return right after delegating keeps the session and authentication steps below from
        // running on that path.
        if(FSRegisterForBI.isSupportFS()) {
            new FSOpenEntryService().process(req, res, op);
            return;
        }
        FSContext.initData();
        HttpSession session = req.getSession(true);
        // Clears any originalURL left in the session by an earlier request before authentication
        // runs.
        session.removeAttribute("originalURL");

        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        // After a first failed lookup, dealCookie runs on the request and response and
        // authentication is tried once more; a second null falls through to the error branch.
        if (auth == null) {
            dealCookie(req, res);
            auth = FSAuthenticationManager.exAuth4FineServer(req);
        }

        // An authenticated user who is not root is sent to the same error action as an
        // unauthenticated one.
        if (auth != null && auth.isRoot()) {
            init(req, res, op);
        } else {
            FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
        }
    }

    /**
     * Some map entries are stored as strings through + "" and others stay Boolean or raw values,
     * so keep each entry's type unchanged when editing.
     */
    private void init(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Both headers tell browsers and proxies not to cache, so each visit renders current data.
        res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");

        Map<String, Object> map = new HashMap<String, Object>();
        PrivilegeManager myPrivilegeManager = PrivilegeManager.getInstance();
        String roleName = myPrivilegeManager.getRootManagerName();
        long currentId = ServiceUtils.getCurrentUserID(req);
        map.put("company", FSConfig.getInstance().getLoginTitle4FS());
        map.put("userName", roleName);
        map.put("isAdmin", true);
        // Holds the string "true" when StableUtils.getBytes() returns non-null and "false"
        // otherwise.
        map.put("isRegiste", !ComparatorUtils.equals(StableUtils.getBytes(), null) + "");
        map.put("isLicExist", checkLicExist() + "");
        map.put("hasRegistePrivilege", ModuleControl.getInstance().hasRegisterInfoModulePrivilege(currentId) + "");
        map.put("roots", getModuleRootShowInfo(currentId).toString());
        map.put("authenticateType", FSConfig.getInstance().getAuthenticateType());
        // These feature flags are fixed to false on this page, whatever the configuration.
        map.put("hasprocess", false);
        map.put("hasbi", false);
        map.put("hasAnalysis", false);
        map.put("hasnavigation", false);
        map.put("ismobilebinddev", false);
        map.put("isPlatForm", true);
        map.put("templatePrivilegeType", PrivilegeManager.getInstance().getPrivilegeFilterType());
        map.put("dataConnectionAuthority", FSConfig.getInstance().isDataConnectionAuthority());
        WebUtils.writeOutTemplate(searchTemplatePath(req), res, map);
    }

    /**
     * Returns true at once when the lic-use lock is set, without reading anything. Otherwise it is
     * true only when the current Env reads a non-null bean named by getLicName from "resources",
     * and any exception during that read yields false.
     */
    private boolean checkLicExist() {
        if (ConfigManager.getInstance().isLicUseLock()) {
            return true;
        }
        try {
            Env env = FRContext.getCurrentEnv();

            return env.readBean(env.getLicName(), "resources") != null;
        } catch (Exception e) {
        }

        return false;
    }
    
    private static String searchTemplatePath(HttpServletRequest request) {
        // Checks run in order: debug=true wins over forced English, which wins over the default
        // page. For example, debug=true with forced English still gives fs_debug.html, and since
        // the compare is case-sensitive, "TRUE" falls through.
        String debug = WebUtils.getHTTPRequestParameter(request, "debug");
        if ("true".equals(debug)) {
            return "/com/fr/fs/web/fs_debug.html";
        }
        if(FRContext.isShouldForceEnglish()){
            return "/com/fr/fs/web/fs_en_us.html";
        }
        return "/com/fr/fs/web/fs.html";
    }
    
    /**
     * Wraps the module info under a single "modules" key; init stores this object's toString() as
     * the "roots" entry.
     */
    private JSONObject getModuleRootShowInfo(long currentUser) throws Exception {
    	JSONObject jsonObject = new JSONObject();
    	jsonObject.put("modules", ModuleControl.getInstance().getModuleRootShowInfo(currentUser));
    	return jsonObject;
    }

    public static List supportModules() {
        // A non-empty list means it is already filled, so every later call returns the same list
        // instance holding the seven ids.
        if (!modules.isEmpty()) {
            return modules;
        }
        modules.add("1");
        modules.add(String.valueOf(3));
        modules.add(String.valueOf(18));
        modules.add(String.valueOf(16));
        modules.add(String.valueOf(5));
        modules.add(String.valueOf(8));
        modules.add(String.valueOf(9));
        return modules;
    }

}
