package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

/**
 * Helpers for finding data sets and their models by name.
 */
public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * A copy of the server data set with this name, so a run can't change the shared definition;
     * null when there is none.
     */
    public static TableData getClonedTableData(DatasourceManager manager, String name) throws CloneNotSupportedException {
        // A null manager is treated like an unknown name.
        TableData tableData = manager == null ? null : manager.getTableData(name);
        return tableData == null ? null : (TableData) tableData.clone();
    }

    /**
     * The model of a stored procedure result named "procedure_result" (for example "pro_Table1"):
     * the procedure comes from the calculator's TableDataSource or else the server's, and is run
     * for this result. When no procedure fits the name, the model of the data set of that name
     * (a form's widgets bound to it read it so); null when there is none.
     */
    public static DataModel getLiveDataModel(Calculator calculator, String name) {
        if (name == null) {
            return null;
        }
        // Without a calculator only the server's definitions are searched.
        TableDataSource source = calculator == null ? null : (TableDataSource) calculator.getAttribute(TableDataSource.class);
        // The procedure name may itself hold "_": try the longest prefix first.
        for (int i = name.lastIndexOf(StoreProcedure.SPLIT); i > 0; i = name.lastIndexOf(StoreProcedure.SPLIT, i - 1)) {
            // For "pro_a_Table1", "pro_a" is tried before "pro"; i > 0 keeps the empty prefix from
            // being tried.
            StoreProcedure procedure = findProcedure(source, name.substring(0, i));
            if (procedure != null) {
                return procedure.createDataModel(calculator, name);
            }
        }
        // No prefix names a procedure, so the whole name may itself be one.
        StoreProcedure procedure = findProcedure(source, name);
        if (procedure != null) {
            return procedure.createDataModel(calculator, name);
        }
        // A template data set wins over a server one with the same name.
        TableData tableData = source == null ? null : source.getTableData(name);
        if (tableData == null) {
            tableData = DatasourceManager.getInstance().getTableData(name);
        }
        return tableData == null ? null : tableData.createDataModel(calculator);
    }

    private static StoreProcedure findProcedure(TableDataSource source, String name) {
        TableData tableData = source == null ? null : source.getTableData(name);
        // A template entry of that name that isn't a procedure falls through to the server's
        // procedures.
        if (tableData instanceof StoreProcedure) {
            return (StoreProcedure) tableData;
        }
        return DatasourceManager.getInstance().getProcedure(name);
    }

    /**
     * The index of the column with this name (letter case ignored when no exact match), or -1.
     */
    public static int getColumnIndexByName(DataModel model, String columnName) throws TableDataException {
        if (model == null || columnName == null) {
            return -1;
        }
        int count = model.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (ComparatorUtils.equals(columnName, model.getColumnName(i))) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (columnName.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The localized name of a summary function, e.g. "DataFunction-Sum" for SumFunction.
     */
    public static String getFunctionDisplayName(DataFunction function) {
        if (function == null) {
            return "";
        }
        String name = function.getClass().getSimpleName();
        if (name.endsWith("Function")) {
            // SumFunction becomes "Sum"; a class name not ending in "Function" is used whole.
            name = name.substring(0, name.length() - "Function".length());
        }
        return Inter.getLocText("DataFunction-" + name);
    }
}
