package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;

import java.sql.Connection;

/**
 * Adds the record as a new row.
 */
public class InsertJober extends SubmitJober {

    public InsertJober(Table table, SAPTransferColumnConfig[] columnConfigs) {
        super(table, columnConfigs);
    }

    public void dealSubmit(Dialect dialect, Connection conn, Object[] values) throws Exception {
        // Inserts even when a row with the same keys exists; a unique key in the table then makes
        // it throw.
        insert(dialect, conn, values);
    }
}
