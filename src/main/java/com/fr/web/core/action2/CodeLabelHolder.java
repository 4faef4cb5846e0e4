/*
 * Mutable holder for a code string and a label string, with a null-safe label comparison.
 */
package com.fr.web.core.action2;

public class CodeLabelHolder {
    private String code;
    private String label;

    public CodeLabelHolder() {
        code = "0";
        label = "";
    }

    /**
     * This constructor leaves label null, unlike the no-argument one, which sets code "0" and
     * label "".
     */
    public CodeLabelHolder(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean matchesLabel(String s) {
        // A null label matches only a null argument; otherwise it is plain string equality.
        return label != null ? label.equals(s) : s == null;
    }

}
