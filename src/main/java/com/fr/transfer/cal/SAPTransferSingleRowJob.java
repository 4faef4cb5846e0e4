/*
 * Writes each computed row of one SAP transfer to its export table through a jober chosen by
 * submit type. On the first row the connection is looked up by export database name in the shared
 * map, or created with auto-commit off and stored there, so the caller decides commit or rollback.
 * The dialect is derived once from that connection and reused for later rows.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.report.core.A.RowJob;

import java.sql.Connection;
import java.util.Map;

public class SAPTransferSingleRowJob implements RowJob {

    private SAPTransfer transfer;
    private SubmitJober jober;
    private Connection conn = null;
    private Dialect dialect;
    private Map connectionMap;

    /**
     * The connection map is shared with the caller and with other jobs; a submit type outside the
     * four handled values leaves jober unset.
     */
    public SAPTransferSingleRowJob(SAPTransfer transfer, Map connectionMap) {
        this.transfer = transfer;
        // submit types: 0 insert, 3 delete, 1 intelligent, 2 update
        if(transfer.getSubmitType() == 0) {
            jober = new InsertJober(transfer.getExportTable(), transfer.getColumnConfigs());
        } else if(transfer.getSubmitType() == 3) {
            jober = new DeleteJober(transfer.getExportTable(), transfer.getColumnConfigs());
        } else if(transfer.getSubmitType() == 1) {
            jober = new IntelliJober(transfer.getExportTable(), transfer.getColumnConfigs());
        } else if(transfer.getSubmitType() == 2) {
        	jober = new UpdateJober(transfer.getExportTable(), transfer.getColumnConfigs());
        }
        this.connectionMap = connectionMap;
    }

    public void doJob(Object[] result) throws Exception {
        // A row must have exactly one value per column config; with three configs, a two-value row
        // throws.
        if (result.length == transfer.getColumnConfigCount()) {
            if(conn == null) {
				conn = (Connection) connectionMap.get(transfer.getExportDataBaseName());
				if (conn == null) {
					conn = new NameDatabaseConnection(transfer.getExportDataBaseName()).createConnection();
					// Auto-commit is off so written rows stay pending until the caller commits or
					// rolls back the shared connection.
					conn.setAutoCommit(false);
					connectionMap.put(transfer.getExportDataBaseName(), conn);
				}
				dialect = DialectFactory.generateDialect(conn);
			}
            jober.dealSubmit(dialect, conn, result);
        } else {
            throw new RuntimeException("SAPTransfer Error: ColSize not compatiable!");
        }
    }
}
