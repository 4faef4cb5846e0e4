package com.fr.schedule.util;

import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the report jobs: where a run's files go, the parameter records a run makes one
 * result for, and the result names.
 */
public class ScheduleUtils {

    private static final String EXECUTE_FORMULA = "executeFormula";

    private ScheduleUtils() {
    }

    /**
     * repository/taskName/fire time (yyyyMMddHHmmss).
     */
    public static File getTaskTimeDirFile(String repository, String taskName, Date fireTime) {
        // With no fire time the current time is used. Second precision means two runs in the same
        // second share a folder.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(fireTime == null ? new Date() : fireTime);
        return new File(StableUtils.pathJoin(new String[]{repository, taskName, time}));
    }

    /**
     * Fills records with one name to value map per result: formulas are evaluated (all but the
     * execute formula, which is kept for the job), and each parameter whose value is an array
     * (an FArray) is added to arrayParameters and multiplies the records, one per element.
     */
    public static void calculatorParameters(Parameter[] parameters, List records, List arrayParameters) {
        Map base = new HashMap();
        List arrays = new ArrayList();
        Calculator calculator = Calculator.createCalculator();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            Parameter p = parameters[i];
            if (p == null) {
                continue;
            }
            Object value = p.getValue();
            // The execute formula stays a formula, so the job evaluates it itself.
            if (!EXECUTE_FORMULA.equals(p.getName()) && value instanceof FormulaProvider) {
                try {
                    value = calculator.evalValue((FormulaProvider) value);
                } catch (Exception e) {
                    ScheduleLogUtils.error(e);
                    value = ((FormulaProvider) value).getContent();
                }
            }
            if (value instanceof FArray) {
                arrayParameters.add(p);
                arrays.add(new Object[]{p.getName(), value});
            } else {
                // For a repeated name the later parameter wins.
                base.put(p.getName(), value);
            }
        }
        List result = new ArrayList();
        // Starting from one base record, no array parameters give one record. An empty array gives
        // no records at all.
        result.add(base);
        // Cross product in parameter order, later arrays varying fastest: arrays of 2 and 3 values
        // give 6 records.
        for (int i = 0; i < arrays.size(); i++) {
            Object[] pair = (Object[]) arrays.get(i);
            FArray values = (FArray) pair[1];
            List next = new ArrayList();
            for (int r = 0; r < result.size(); r++) {
                for (int v = 0; v < values.length(); v++) {
                    Map record = new HashMap((Map) result.get(r));
                    record.put(pair[0], values.elementAt(v));
                    next.add(record);
                }
            }
            result = next;
        }
        // Appended: records already in the list are kept.
        records.addAll(result);
    }

    /**
     * The name of the result of record index: the report's name, with "_" and the record's
     * number (from 1) when the records come from array parameters.
     */
    public static String createOutputReportName(String reportName, int index, String[] arrayParameterNames) {
        // Only whether there are array parameters matters, not their names.
        if (arrayParameterNames == null || arrayParameterNames.length == 0) {
            return reportName;
        }
        // index counts from 0, names from 1: index 0 gives "report_1".
        return reportName + "_" + (index + 1);
    }
}
