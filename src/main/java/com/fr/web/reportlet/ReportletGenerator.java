package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Makes the reportlet of a reportlet name that is no template path (plates register their own).
 */
public interface ReportletGenerator {

    /** The reportlet of the name; null when this generator does not know it. */
    Reportlet generate(String name);
}
