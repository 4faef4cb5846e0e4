package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

import java.util.Date;

/**
 * A platform user (table FR_T_User).
 */
public class User extends DAOBean implements JSONTransform {

    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String realname;
    private boolean male;
    private Date birthday;
    private String mobile;
    private String email;

    public User() {
    }

    public User(long id) {
        this.id = id;
    }

    public User(String username, String password, String realname) {
        this.username = username;
        this.password = password;
        this.realname = realname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The name shown for the user: the real name, else the user name.
     */
    public String getShowName() {
        // An empty real name counts as missing, the same as null; if both names are null, null is
        // returned.
        return realname == null || realname.length() == 0 ? username : realname;
    }

    /**
     * Compares every field except id, and includes the password, so two rows with different ids
     * can match. This is separate from equals, so hashing is unaffected.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof User)) {
            return false;
        }
        User u = (User) obj;
        return ComparatorUtils.equals(username, u.username) && ComparatorUtils.equals(password, u.password)
                && ComparatorUtils.equals(realname, u.realname) && male == u.male
                && ComparatorUtils.equals(birthday, u.birthday) && ComparatorUtils.equals(mobile, u.mobile)
                && ComparatorUtils.equals(email, u.email);
    }

    /**
     * id, username, realname, male, mobile, email (the password is left out).
     */
    public JSONObject createJSON() throws Exception {
        return createJSONConfig();
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("username", username);
        jo.put("realname", realname);
        jo.put("male", male);
        // The key is left out when there is no birthday; otherwise the value is milliseconds since
        // the epoch.
        if (birthday != null) {
            jo.put("birthday", birthday.getTime());
        }
        jo.put("mobile", mobile);
        jo.put("email", email);
        return jo;
    }

    /**
     * The user's details as shown where they can't be edited: createJSONConfig plus the name to
     * show.
     */
    public JSONObject createUnEditInfoJSONConfig() throws JSONException {
        JSONObject jo = createJSONConfig();
        jo.put("text", getShowName());
        return jo;
    }

    /**
     * Keys that are absent leave the current value in place. The birthday is never read here, so a
     * JSON round trip keeps the birthday this object already has.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("id")) {
            id = jo.getLong("id");
        }
        username = jo.optString("username", username);
        // The password changes only when the key is present, so JSON from createJSONConfig, which
        // has no password, leaves it unchanged.
        if (jo.has("password")) {
            password = jo.optString("password");
        }
        realname = jo.optString("realname", realname);
        male = jo.optBoolean("male", male);
        mobile = jo.optString("mobile", mobile);
        email = jo.optString("email", email);
    }

    /**
     * This is null when no user name is set.
     */
    public String toString() {
        return username;
    }
}
