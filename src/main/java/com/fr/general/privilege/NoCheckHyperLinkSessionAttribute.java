package com.fr.general.privilege;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Kept in the HTTP session (attribute "fr_nocheck_hyperlinkinfo"): the reports a user may open
 * through hyperlinks of a report they were allowed to see, without a privilege check of their
 * own, each with the time the link was given out.
 */
public class NoCheckHyperLinkSessionAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Entry> entries = new ArrayList<Entry>();

    /** Records that the user may open the reportlet with the op through a hyperlink, from now. */
    public synchronized void addHyperlink(String username, String op, String reportlet) {
        removeHyperlink(username, op, reportlet);
        entries.add(new Entry(username, op, reportlet, System.currentTimeMillis()));
    }

    public synchronized void removeHyperlink(String username, String op, String reportlet) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).matches(username, op, reportlet)) {
                entries.remove(i);
            }
        }
    }

    /** Whether some hyperlink leads to the reportlet. */
    public synchronized boolean isOneOfTheHyperlinks(String reportlet) {
        for (int i = 0; i < entries.size(); i++) {
            if (ComparatorUtils.equals(entries.get(i).reportlet, reportlet)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The time (ms) the user was given the hyperlink to the reportlet with the op; -1 when they
     * were given none.
     */
    public synchronized long checkAlive(String username, String op, String reportlet) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).matches(username, op, reportlet)) {
                return entries.get(i).time;
            }
        }
        return -1;
    }

    private static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        final String username;
        final String op;
        final String reportlet;
        final long time;

        Entry(String username, String op, String reportlet, long time) {
            this.username = username;
            this.op = op;
            this.reportlet = reportlet;
            this.time = time;
        }

        boolean matches(String username, String op, String reportlet) {
            return ComparatorUtils.equals(this.username, username) && ComparatorUtils.equals(this.op, op)
                    && ComparatorUtils.equals(this.reportlet, reportlet);
        }
    }
}
