package com.fr.data;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's version information as rows of (name, value): application, version, build, Java,
 * operating system, the MAC addresses of this machine and its registered id (none: nothing is
 * registered).
 */
public class VersionInfoTableData extends AbstractParameterTableData {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"name", "value"};

    public DataModel createDataModel(Calculator calculator) {
        // Rows are built once per call; the model below only reads them, so release has nothing to
        // free.
        final List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{"Re-AppName", Consts.APP_NAME});
        rows.add(new String[]{"Re-system-version", Consts.VERSION});
        rows.add(new String[]{"Re-build-number", GeneralUtils.readBuildNO()});
        rows.add(new String[]{"Re-jdk-version", System.getProperty("java.version")});
        rows.add(new String[]{"Re-os", System.getProperty("os.name") + " " + System.getProperty("os.version")});
        rows.add(new String[]{"Re-all-server-mac", macAddresses()});
        // Always empty, so this row reads as nothing registered.
        rows.add(new String[]{"Re-uuid-in-system", ""});
        return new AbstractDataModel() {
            public int getColumnCount() {
                return COLUMNS.length;
            }

            public String getColumnName(int columnIndex) {
                // Only 0 and 1 are valid; other indexes throw ArrayIndexOutOfBoundsException.
                return COLUMNS[columnIndex];
            }

            public int getRowCount() {
                return rows.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                return rows.get(rowIndex)[columnIndex];
            }

            public void release() {
            }
        };
    }

    /**
     * Joins the MAC addresses one per line. Gives an empty string when there are none or reading
     * them fails, so the row is always present.
     */
    private static String macAddresses() {
        try {
            StringBuilder sb = new StringBuilder();
            String[] all = GeneralUtils.getMacAddresses();
            // A null array is treated like an empty one.
            for (int i = 0; all != null && i < all.length; i++) {
                sb.append(i == 0 ? "" : "\n").append(all[i]);
            }
            return sb.toString();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "";
        }
    }
}
