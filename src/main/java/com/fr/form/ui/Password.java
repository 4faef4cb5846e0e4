package com.fr.form.ui;

/**
 * A text editor whose text the page hides as it is typed.
 */
public class Password extends TextEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Only the xtype differs. Value, XML and config all come from TextEditor.
     */
    public String getXType() {
        return "password";
    }
}
