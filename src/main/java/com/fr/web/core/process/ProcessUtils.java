package com.fr.web.core.process;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the report workflow: the users come from the platform through the privilege provider
 * it registers ("FServicePrivilege").
 */
public class ProcessUtils {

    /**
     * The id when nobody is logged in (or there is no platform).
     */
    public static final long NO_USER = -1;

    private ProcessUtils() {
    }

    /**
     * The platform's privilege provider, or null when no platform runs.
     */
    public static FServicePrivilegeProvider getPrivilegeProvider() {
        return (FServicePrivilegeProvider) StableFactory.createNewObject(FServicePrivilegeProvider.XML_TAG_ROLE);
    }

    /**
     * Where the lists of users come from (the same provider).
     */
    public static FServicePrivilegeProvider getUserProvider() {
        return getPrivilegeProvider();
    }

    public static long getCurrentUserId(HttpServletRequest req) {
        FServicePrivilegeProvider p = getPrivilegeProvider();
        // With no platform every request reads as nobody logged in.
        return p == null ? NO_USER : p.getCurrentUserID(req);
    }

    /**
     * True when nobody is logged in.
     */
    public static boolean invalidUser(long userId) {
        return userId == NO_USER;
    }

    /**
     * The id written in the text; -1 when there is none.
     */
    public static long getIdFromStr(String text) {
        if (StringUtils.isBlank(text)) {
            // -1 equals NO_USER, so a blank or unreadable id reads as nobody.
            return -1;
        }
        try {
            // Trimmed, so " 12 " gives 12. Text beyond the long range throws NumberFormatException
            // and gives -1.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The number written in the text, or the default.
     */
    public static int getIntFromStr(String text, int defaultValue) {
        if (StringUtils.isBlank(text)) {
            return defaultValue;
        }
        try {
            // Text beyond the int range, such as "3000000000", gives the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The user's login name; "" when unknown.
     */
    public static String getUserNameById(long userId) {
        FServicePrivilegeProvider p = getPrivilegeProvider();
        JSONObject info = p == null ? null : p.getUserInfoById(userId);
        return info == null ? StringUtils.EMPTY : info.optString("username", StringUtils.EMPTY);
    }

    /**
     * The name shown for the user (real name, else login name).
     */
    public static String getUserName(long userId) {
        FServicePrivilegeProvider p = getPrivilegeProvider();
        JSONObject info = p == null ? null : p.getUserInfoById(userId);
        if (info == null) {
            return StringUtils.EMPTY;
        }
        // A blank real name falls back to the login name.
        String shown = info.optString("text", null);
        return StringUtils.isNotBlank(shown) ? shown : info.optString("username", StringUtils.EMPTY);
    }

    /**
     * True for the platform's root manager.
     */
    public static boolean isRoot(long userId) {
        String root = PrivilegeManager.getInstance().getRootManagerName();
        // The non-empty check keeps an empty root name from matching the "" returned for an
        // unknown user.
        return StringUtils.isNotEmpty(root) && ComparatorUtils.equals(root, getUserNameById(userId));
    }
}
