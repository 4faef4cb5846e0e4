package com.fr.stable;

/**
 * A formula: its text (with or without the leading '='), and the result of its last evaluation.
 */
public interface FormulaProvider {

    /**
     * The text as it was set, so it may or may not start with '='.
     */
    String getContent();

    /** The formula text without the leading '='. */
    String getPureContent();

    void setContent(String content);

    /**
     * Null after a failed evaluation, because dealFormulaValue then stores null.
     */
    Object getResult();

    /** Keeps the answer of an evaluation (StableUtils.dealFormulaValue). */
    void setResult(Object result);

    /** Moves the cells the formula names as the provider says. */
    void modColumnRow(ModColumnRowProvider provider);
}
