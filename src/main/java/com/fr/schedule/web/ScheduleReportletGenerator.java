package com.fr.schedule.web;

import com.fr.fs.web.FSOutputReportlet;
import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.ReportletGenerator;

/**
 * Gives the reportlet of a scheduled result: a name ending with ".cpr" is the path of a result
 * file, shown as it was saved.
 */
public class ScheduleReportletGenerator implements ReportletGenerator {

    /**
     * One shared instance; the class keeps no fields besides it.
     */
    private static final ScheduleReportletGenerator INSTANCE = new ScheduleReportletGenerator();

    public static ScheduleReportletGenerator getInstance() {
        return INSTANCE;
    }

    private ScheduleReportletGenerator() {
    }

    /**
     * The result's reportlet, or null for other names.
     */
    public Reportlet generate(String name) {
        // The check ignores case, so "a.CPR" matches. The one name serves as both arguments.
        if (name != null && name.toLowerCase().endsWith(".cpr")) {
            return new FSOutputReportlet(name, name);
        }
        return null;
    }
}
