package com.fr.privilege.providers.dao;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Authenticates against server data sets: a user table (user name and password columns) and a
 * role table (user name and role columns), which may be the same data set.
 */
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {
    private static final long serialVersionUID = 1L;

    private static final String USER_TAG = "UserConfig";
    private static final String ROLE_TAG = "RoleConfig";
    private static final String PV_TAG = "PasswordValidator";

    private UserConfig userConfig = new UserConfig();
    private RoleConfig roleConfig = new RoleConfig();
    private PasswordValidator passwordValidator = new ClassPasswordValidator();

    /**
     * The data set of users: its name, the user name column and the password column.
     */
    public static class UserConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        public String tableDataName;
        public String usernameField;
        public String authenticationField;
    }

    /**
     * The data set of roles: its name, the user name column and the role column (authenticationField).
     */
    public static class RoleConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        public String tableDataName;
        public String usernameField;
        public String authenticationField;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public RoleConfig getRoleConfig() {
        return roleConfig;
    }

    public PasswordValidator getPasswordValidator() {
        return passwordValidator;
    }

    public boolean authenticate(Authentication auth) throws Exception {
        isRootManager(auth);
        if (auth.isAuthenticated()) {
            return true;
        }
        if (auth.getPrincipal() == null) {
            return false;
        }
        String username = auth.getPrincipal().toString();
        String password = auth.getCredentials() == null ? null : auth.getCredentials().toString();
        List<Object> stored = columnValues(userConfig.tableDataName, userConfig.usernameField,
                userConfig.authenticationField, username);
        if (stored.isEmpty()) {
            return false;
        }
        String name4Check = passwordValidator.shouldIgnoreUsername() ? "" : username;
        Object storedPassword = stored.get(0);
        if (!passwordValidator.validatePassword(storedPassword == null ? null : storedPassword.toString(), password, name4Check)) {
            return false;
        }
        Set<String> roles = new LinkedHashSet<String>();
        for (Object role : columnValues(roleConfig.tableDataName, roleConfig.usernameField,
                roleConfig.authenticationField, username)) {
            if (role != null) {
                roles.add(role.toString());
            }
        }
        auth.setAuthenticated(true);
        auth.setAuthorities(toAuthorities(roles));
        return true;
    }

    /**
     * The distinct roles of the role table.
     */
    public Authority[] listAuthorities() throws Exception {
        Set<String> roles = new LinkedHashSet<String>();
        for (Object role : columnValues(roleConfig.tableDataName, null, roleConfig.authenticationField, null)) {
            if (role != null) {
                roles.add(role.toString());
            }
        }
        return toAuthorities(roles);
    }

    private static Authority[] toAuthorities(Set<String> roles) {
        Authority[] authorities = new Authority[roles.size()];
        int i = 0;
        for (String role : roles) {
            authorities[i++] = new Authority(role);
        }
        return authorities;
    }

    /**
     * The values of the column valueField in the rows whose keyField column equals key (all rows
     * when keyField is null).
     */
    private static List<Object> columnValues(String tableDataName, String keyField, String valueField, String key)
            throws Exception {
        TableData tableData = DatasourceManager.getInstance().getTableData(tableDataName);
        if (tableData == null) {
            throw new Exception("No data set named " + tableDataName + ".");
        }
        List<Object> values = new ArrayList<Object>();
        DataModel model = tableData.createDataModel(Calculator.createCalculator());
        try {
            int keyColumn = keyField == null ? -1 : column(model, keyField);
            int valueColumn = column(model, valueField);
            for (int row = 0, n = model.getRowCount(); row < n; row++) {
                Object rowKey = keyColumn < 0 ? null : model.getValueAt(row, keyColumn);
                if (keyField == null || rowKey != null && ComparatorUtils.equals(rowKey.toString(), key)) {
                    values.add(model.getValueAt(row, valueColumn));
                }
            }
        } finally {
            model.release();
        }
        return values;
    }

    private static int column(DataModel model, String name) throws Exception {
        for (int i = 0, n = model.getColumnCount(); i < n; i++) {
            if (ComparatorUtils.equals(model.getColumnName(i), name)) {
                return i;
            }
        }
        throw new Exception("No column " + name + " in the data set.");
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (USER_TAG.equals(tag)) {
            userConfig.tableDataName = reader.getAttrAsString("tableDataName", null);
            userConfig.usernameField = reader.getAttrAsString("usernameField", null);
            userConfig.authenticationField = reader.getAttrAsString("authenticationField", null);
        } else if (ROLE_TAG.equals(tag)) {
            roleConfig.tableDataName = reader.getAttrAsString("tableDataName", null);
            roleConfig.usernameField = reader.getAttrAsString("usernameField", null);
            roleConfig.authenticationField = reader.getAttrAsString("authenticationField", null);
        } else if (PV_TAG.equals(tag)) {
            XMLable pv = GeneralXMLTools.readXMLable(reader);
            if (pv instanceof PasswordValidator) {
                passwordValidator = (PasswordValidator) pv;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writeConfig(writer, USER_TAG, userConfig.tableDataName, userConfig.usernameField, userConfig.authenticationField);
        writeConfig(writer, ROLE_TAG, roleConfig.tableDataName, roleConfig.usernameField, roleConfig.authenticationField);
        GeneralXMLTools.writeXMLable(writer, passwordValidator, PV_TAG);
    }

    private static void writeConfig(XMLPrintWriter writer, String tag, String tableDataName, String usernameField,
                                    String authenticationField) {
        writer.startTAG(tag);
        if (tableDataName != null) {
            writer.attr("tableDataName", tableDataName);
        }
        if (usernameField != null) {
            writer.attr("usernameField", usernameField);
        }
        if (authenticationField != null) {
            writer.attr("authenticationField", authenticationField);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        DaoAuthenticationProvider clone = (DaoAuthenticationProvider) super.clone();
        clone.userConfig = new UserConfig();
        clone.userConfig.tableDataName = userConfig.tableDataName;
        clone.userConfig.usernameField = userConfig.usernameField;
        clone.userConfig.authenticationField = userConfig.authenticationField;
        clone.roleConfig = new RoleConfig();
        clone.roleConfig.tableDataName = roleConfig.tableDataName;
        clone.roleConfig.usernameField = roleConfig.usernameField;
        clone.roleConfig.authenticationField = roleConfig.authenticationField;
        clone.passwordValidator = (PasswordValidator) passwordValidator.clone();
        return clone;
    }
}
