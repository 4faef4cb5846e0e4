package com.fr.js;

import com.fr.stable.web.Repository;

/**
 * A named hyperlink: the name shown in the browser's link menu and the script it runs.
 */
public class NameJavaScript implements Cloneable {

    private String name;
    private JavaScript javaScript;

    public NameJavaScript() {
    }

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(JavaScript javaScript) {
        this.javaScript = javaScript;
    }

    /** The script text of the link; "" when it has none. */
    public String createJS(Repository repo) {
        return javaScript == null ? "" : javaScript.createJS(repo);
    }

    /**
     * A shallow copy: the copy and the original share the same JavaScript object, so a change to
     * that script through one shows in the other.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
