package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Updates the row whose key columns hold the record's values, or adds the record when there is none.
 */
public class IntelliJober extends SubmitJober {

    public IntelliJober(Table table, SAPTransferColumnConfig[] columnConfigs) {
        super(table, columnConfigs);
    }

    public void dealSubmit(Dialect dialect, Connection conn, Object[] values) throws Exception {
        // update gives 0 both when no row matches and when every column is a key; exists tells
        // these apart so an existing row isn't inserted twice.
        if (update(dialect, conn, values) == 0 && !exists(dialect, conn, values)) {
            insert(dialect, conn, values);
        }
    }

    private boolean exists(Dialect dialect, Connection conn, Object[] values) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Same WHERE as update, so null keys match with IS NULL here too.
        String sql = "SELECT COUNT(*) FROM " + dialect.table2SQL(table) + where(dialect, values, params);
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() && rs.getInt(1) > 0;
        } finally {
            // Closing the statement also closes its result set.
            ps.close();
        }
    }
}
