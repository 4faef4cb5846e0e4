package com.fr.write;

import com.fr.data.TableDataSource;
import com.fr.report.report.Report;

import java.util.Map;

/**
 * A submitter that hands the written report to a user's Java class (the "WClassSubmiter" object).
 */
public interface WClassSubmiterProvider {

    /**
     * Hands the written report, its data sources and parameters over.
     */
    void execute(Report report, TableDataSource tableDataSource, Map parameterMap) throws Exception;
}
