package com.fr.stable;

/**
 * A formula: its text (with or without the leading '='), and the result of its last evaluation.
 */
public interface FormulaProvider {

    String getContent();

    /** The formula text without the leading '='. */
    String getPureContent();

    void setContent(String content);

    Object getResult();
}
