package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;

import java.sql.Connection;

/**
 * Sets the other columns of the rows whose key columns hold the record's values.
 */
public class UpdateJober extends SubmitJober {

    public UpdateJober(Table table, SAPTransferColumnConfig[] columnConfigs) {
        super(table, columnConfigs);
    }

    public void dealSubmit(Dialect dialect, Connection conn, Object[] values) throws Exception {
        // A record with no matching row is dropped, not inserted; with only key columns nothing
        // runs.
        update(dialect, conn, values);
    }
}
