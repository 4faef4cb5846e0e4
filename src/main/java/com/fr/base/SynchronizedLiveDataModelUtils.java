package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares the model of a data set marked "share" among all its uses in one calculation: the
 * first use makes it, later uses get the same model.
 */
public class SynchronizedLiveDataModelUtils {

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * The shared model of the named data set in this calculation, made on first use; null when
     * the data set is not shared (or not found), so the caller makes its own.
     */
    public static DataModel getSELiveDataModel4Share(Calculator calculator, String name) {
        if (calculator == null || name == null) {
            return null;
        }
        // One map per calculator holds every shared model of that calculation, keyed by data set
        // name.
        Map<String, DataModel> shared = sharedModels(calculator);
        // Finding the name and making its model happen under this lock, so two threads of one
        // calculation never both make the model for the same name.
        synchronized (shared) {
            DataModel model = shared.get(name);
            if (model == null) {
                TableData tableData = find(calculator, name);
                if (!isShared(tableData)) {
                    return null;
                }
                model = tableData.createDataModel(calculator, name);
                // A null model is not kept, so the next use of the name tries again.
                if (model != null) {
                    shared.put(name, model);
                }
            }
            return model;
        }
    }

    private static Map<String, DataModel> sharedModels(Calculator calculator) {
        // The lock keeps two first calls from each setting their own map, which would lose the
        // models put in one of them.
        synchronized (calculator) {
            Map<String, DataModel> shared = (Map<String, DataModel>) calculator.getAttribute(SynchronizedLiveDataModelUtils.class);
            if (shared == null) {
                shared = new HashMap<String, DataModel>();
                calculator.setAttribute(SynchronizedLiveDataModelUtils.class, shared);
            }
            return shared;
        }
    }

    private static TableData find(Calculator calculator, String name) {
        TableDataSource source = (TableDataSource) calculator.getAttribute(TableDataSource.class);
        TableData tableData = source == null ? null : source.getTableData(name);
        // A data set of the calculation's own source comes before a server-wide one of the same
        // name.
        return tableData != null ? tableData : DatasourceManager.getInstance().getTableData(name);
    }

    private static boolean isShared(TableData tableData) {
        if (tableData instanceof DBTableData) {
            return ((DBTableData) tableData).isShare();
        }
        // Only DB queries and stored procedures can be shared; any other kind, and null, gives
        // false.
        return tableData instanceof StoreProcedure && ((StoreProcedure) tableData).isShareTableData();
    }
}
