package com.fr.web.core.action2;

/**
 * What a printer offset look-up found: the IP the offsets came from (prefix, empty when none) and
 * the kind of offset in use (result: 0 none, 1 for all templates, 2 for this template).
 */
public class OffsetState {
    /**
     * Starts empty and is never null, so matchesPrefix needs no null check.
     */
    private String prefix = "";
    private String result;

    public OffsetState() {
    }

    /**
     * The no-argument constructor leaves result null.
     */
    public OffsetState(String result) {
        this.result = result;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        // A null prefix is kept as "", so matchesPrefix(null) is always false.
        this.prefix = prefix == null ? "" : prefix;
    }

    public boolean matchesPrefix(String s) {
        return prefix.equals(s);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
