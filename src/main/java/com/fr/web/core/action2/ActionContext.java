package com.fr.web.core.action2;

import com.fr.privilege.Authentication;
import com.fr.stable.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

/**
 * The remote designers signed in to this server: each has an id (handed out at sign in) with its user
 * name and authentication, and the template paths they hold locked.
 */
public class ActionContext {

    // designer id -> user name
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();
    // designer id -> authentication
    private final Map<String, Authentication> authentications = new ConcurrentHashMap<String, Authentication>();
    // env path -> id of the designer holding it
    private final Map<String, String> locks = new ConcurrentHashMap<String, String>();
    // the designer id the current request's heart beat named
    private final ThreadLocal<String> beatingUser = new ThreadLocal<String>();

    /**
     * Whether a user of that name may sign in: a blank name may not.
     */
    public boolean checkUser(String userName, HttpServletResponse res) {
        return StringUtils.isNotBlank(userName);
    }

    public void registerUser(String userName, String userID) {
        users.put(userID, userName);
    }

    public void setAuthentication(String userID, Authentication authentication) {
        // A null authentication removes the entry, since ConcurrentHashMap takes no null values.
        if (authentication == null) {
            authentications.remove(userID);
        } else {
            authentications.put(userID, authentication);
        }
    }

    /**
     * The authentication of a signed-in designer, or null.
     */
    public Authentication getAuthentication(String userID) {
        // A null id is answered here, because ConcurrentHashMap.get throws on a null key.
        return userID == null ? null : authentications.get(userID);
    }

    /**
     * Signs the designer out and frees the paths it held; false if the id was not signed in.
     */
    public boolean signOut(String userID) {
        // The result of removing the user decides: signing out the same id a second time returns
        // false and leaves the locks alone.
        if (userID == null || users.remove(userID) == null) {
            return false;
        }
        authentications.remove(userID);
        // ConcurrentHashMap allows removal through its iterator while other threads put entries.
        Iterator<Map.Entry<String, String>> it = locks.entrySet().iterator();
        while (it.hasNext()) {
            if (userID.equals(it.next().getValue())) {
                it.remove();
            }
        }
        return true;
    }

    /**
     * The user name of a signed-in designer, or null.
     */
    public String getUserName(String userID) {
        return userID == null ? null : users.get(userID);
    }

    public String getUser(String userID) {
        return getUserName(userID);
    }

    public String getUsername(String userID) {
        return getUserName(userID);
    }

    /**
     * The id itself when a designer is signed in under it, else null.
     */
    public String resolveUserId(String userID) {
        return getUserName(userID) == null ? null : userID;
    }

    public String getUserById(String userID) {
        return resolveUserId(userID);
    }

    /**
     * Notes the heart beat of a designer; getStatus then answers for it.
     */
    public void updateUserId(String userID) {
        // The id is per thread, so concurrent heart beats do not see each other's ids.
        beatingUser.set(userID);
    }

    /**
     * "true" if the designer of this request's heart beat is signed in, else "false".
     */
    public String getStatus() {
        String userID = beatingUser.get();
        // Reading also clears the id, so each updateUserId answers one getStatus, and a pooled
        // thread does not carry the id into its next request. Without a prior updateUserId the
        // answer is "false".
        beatingUser.remove();
        return String.valueOf(resolveUserId(userID) != null);
    }

    /**
     * The id of the signed-in designer holding the path, or null; a lock of a designer since signed
     * out is dropped.
     */
    public String getLockHolder(String path) {
        if (path == null) {
            return null;
        }
        String holder = locks.get(path);
        if (holder != null && resolveUserId(holder) == null) {
            // The two-argument remove drops the lock only if it is still held by that id, so a
            // lock another designer took meanwhile stays.
            locks.remove(path, holder);
            return null;
        }
        return holder;
    }

    /**
     * Locks the path for the designer of that id; null frees it.
     */
    public void setLockHolder(String path, String userID) {
        // path must not be null, because ConcurrentHashMap rejects null keys.
        if (userID == null) {
            locks.remove(path);
        } else {
            // Any current holder of the path is replaced.
            locks.put(path, userID);
        }
    }

    public String getLocker(String path) {
        return getLockHolder(path);
    }

    public void setLocker(String path, String userID) {
        setLockHolder(path, userID);
    }

    public String getLock(String path) {
        return getLockHolder(path);
    }
}
