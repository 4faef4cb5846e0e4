package com.fr.data.core.db.tableObject;

import com.fr.general.FRLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * The tables of one module; generatorModuleTables creates the missing ones on a connection.
 */
public abstract class AbstractModuleTables {

    /**
     * The module's AbstractTableObjects; filled by initTableObjectList.
     */
    protected List tableObjectList = new ArrayList();

    private boolean inited = false;

    protected abstract void initTableObjectList();

    /**
     * Creates (or completes) every table of the module; a table that fails is logged and the
     * others still go ahead.
     */
    public void generatorModuleTables(Connection conn) {
        // The flag is set under the lock and before the call, so initTableObjectList runs once
        // even under concurrent calls and is not retried if it throws. The loop below runs outside
        // the lock.
        synchronized (this) {
            if (!inited) {
                inited = true;
                initTableObjectList();
            }
        }
        for (int i = 0; i < tableObjectList.size(); i++) {
            AbstractTableObject tableObject = (AbstractTableObject) tableObjectList.get(i);
            try {
                tableObject.createOrAlterTable(conn);
            } catch (Exception e) {
                FRLogger.getLogger().error("Table " + tableObject.getTable().getName() + ": " + e.getMessage(), e);
            }
        }
    }
}
