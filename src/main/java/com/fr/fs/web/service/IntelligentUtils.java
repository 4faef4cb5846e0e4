package com.fr.fs.web.service;

/**
 * Guesses, from the column names of a data set, which column holds the user name, password, department,
 * post and real name, for pre-selecting the columns of the user import. -1 when no column fits.
 */
public class IntelligentUtils {

    private static final String[] USERNAME = {"username", "user_name", "userid", "user_id", "loginname", "login", "account", "user", "用户名", "账号", "帐号", "登录名"};
    private static final String[] PASSWORD = {"password", "passwd", "pwd", "pass", "密码"};
    private static final String[] DEPARTMENT = {"department", "departmentname", "depart", "dept", "部门"};
    private static final String[] POST = {"post", "postname", "position", "job", "duty", "岗位", "职位", "职务"};
    private static final String[] NAME = {"realname", "real_name", "name", "fullname", "真实姓名", "姓名", "名字"};

    private IntelligentUtils() {
    }

    public static int getUserNameIntelligentIndex(String[] columnNames) {
        return findIndex(columnNames, USERNAME, -1);
    }

    public static int getPasswordIntelligentNameIndex(String[] columnNames) {
        return findIndex(columnNames, PASSWORD, -1);
    }

    public static int getDepartmentIntelligentNameIndex(String[] columnNames) {
        return findIndex(columnNames, DEPARTMENT, -1);
    }

    public static int getPostIntelligentNameIndex(String[] columnNames) {
        return findIndex(columnNames, POST, -1);
    }

    /**
     * The real name column; never the column already taken as user name.
     */
    public static int getNameIntelligentNameIndex(String[] columnNames) {
        // The skip matters because "username" contains "name": without it, a table whose only
        // candidate is "username" would give that column as the real name as well.
        return findIndex(columnNames, NAME, getUserNameIntelligentIndex(columnNames));
    }

    /**
     * First a column named exactly as a keyword (in keyword order), then one whose name contains a keyword.
     */
    private static int findIndex(String[] columnNames, String[] keywords, int skip) {
        // A null array gives -1; null column names inside it are passed over.
        if (columnNames == null) {
            return -1;
        }
        // Exact matches over all columns come before any partial match, and keyword order decides:
        // with columns "user" and "username", "username" wins because it is listed first.
        for (int k = 0; k < keywords.length; k++) {
            // When skip is -1, no column is excluded.
            for (int i = 0; i < columnNames.length; i++) {
                if (i != skip && columnNames[i] != null && columnNames[i].trim().equalsIgnoreCase(keywords[k])) {
                    return i;
                }
            }
        }
        // The partial pass lower-cases the column name but does not trim it, and the keyword only
        // has to occur inside it, e.g. "emp_password" matches "password".
        for (int k = 0; k < keywords.length; k++) {
            for (int i = 0; i < columnNames.length; i++) {
                if (i != skip && columnNames[i] != null && columnNames[i].toLowerCase().contains(keywords[k])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
