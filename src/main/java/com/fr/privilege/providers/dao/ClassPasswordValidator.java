package com.fr.privilege.providers.dao;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Checks passwords with a class the settings name, a subclass of PasswordValidator on the
 * server's class path; without a class name, as plain text.
 */
public class ClassPasswordValidator extends PasswordValidator {
    private static final long serialVersionUID = 1L;

    private String className = StringUtils.EMPTY;
    private transient PasswordValidator delegate;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className == null ? StringUtils.EMPTY : className.trim();
        this.delegate = null;
    }

    // 按类名创建验证器; 失败时抛出, 以免误按明文验证
    private synchronized PasswordValidator validator() {
        if (StringUtils.isEmpty(className)) {
            return null;
        }
        if (delegate == null) {
            try {
                delegate = (PasswordValidator) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Password validator class " + className + " can't be used: " + e.getMessage(), e);
            }
        }
        return delegate;
    }

    public boolean validatePassword(String storedPassword, String givenPassword, String username) {
        PasswordValidator pv = validator();
        return pv == null ? super.validatePassword(storedPassword, givenPassword, username)
                : pv.validatePassword(storedPassword, givenPassword, username);
    }

    public boolean shouldIgnoreUsername() {
        PasswordValidator pv = validator();
        return pv == null || pv.shouldIgnoreUsername();
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("encrypt", 1).put("myencrypt", className);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setClassName(reader.getAttrAsString("className", StringUtils.EMPTY));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("className", className);
    }
}
