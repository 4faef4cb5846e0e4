package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Checks a password given at login against the one a user table stores. This one compares
 * them as plain text; subclasses compare encoded forms.
 */
public class PasswordValidator implements XMLable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * True when the password given matches the stored one. The user name is empty when
     * shouldIgnoreUsername is true.
     */
    public boolean validatePassword(String storedPassword, String givenPassword, String username) {
        return storedPassword != null && ComparatorUtils.equals(storedPassword, givenPassword);
    }

    /**
     * True when the check doesn't use the user name.
     */
    public boolean shouldIgnoreUsername() {
        return true;
    }

    /**
     * The kind of check for the settings pages: {"encrypt":0} plain text, 1 a custom class
     * (its name as "myencrypt"), 2 a message digest.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("encrypt", 0);
    }

    public void readXML(XMLableReader reader) {
        // 明文比较无配置项
    }

    public void writeXML(XMLPrintWriter writer) {
        // 明文比较无配置项
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
