package com.fr.print;

import com.fr.base.FRContext;
import com.fr.web.core.action2.OffsetState;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A printer offset kept in the platform database: the x/y shift a client machine (by IP) prints with,
 * for all templates (mode ALL, no template name) or for one template (mode SINGLE).
 */
public class PrinterOffsetAction {

    public static final String TABLE = "FR_PRINTER_OFFSET";
    public static final String MODE_ALL = "ALL";
    public static final String MODE_SINGLE = "SINGLE";

    private String ip;
    private String cptName;
    private String mode;
    /**
     * Kept as text; "0.0" is the offset of an object made without arguments.
     */
    private String offset_X = "0.0";
    private String offset_Y = "0.0";

    public PrinterOffsetAction() {
    }

    public PrinterOffsetAction(String ip, String cptName, String mode, String offsetX, String offsetY) {
        this.ip = ip;
        this.cptName = cptName;
        this.mode = mode;
        this.offset_X = offsetX;
        this.offset_Y = offsetY;
    }

    public String getIP() {
        return ip;
    }

    public String getCptName() {
        return cptName;
    }

    public String getMode() {
        return mode;
    }

    public String getOffset_X() {
        return offset_X;
    }

    public String getOffset_Y() {
        return offset_Y;
    }

    /**
     * The offsets of that IP, template (ALL: any) and mode. When there are some, the state's prefix
     * becomes the IP they belong to.
     */
    public List getList(String ip, String cptName, String mode, OffsetState state) {
        List list = new ArrayList();
        boolean single = MODE_SINGLE.equals(mode);
        // Only SINGLE filters by template; for ALL the template argument is ignored and every row
        // of the IP and mode is returned.
        String sql = "SELECT IP, CPTNAME, MODE, OFFSET_X, OFFSET_Y FROM " + TABLE + " WHERE IP = ? AND MODE = ?"
                + (single ? " AND CPTNAME = ?" : "");
        Connection conn = null;
        try {
            conn = PlatformDB.getDB().createConnection();
            // The table is checked, and made if missing, before every read.
            createTableIfNeeded(conn);
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, ip);
            ps.setString(2, mode);
            if (single) {
                // A null template name is matched as '', which is the column's default.
                ps.setString(3, cptName == null ? "" : cptName);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(read(rs));
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            // Any failure is only logged; the caller gets the rows read up to then, possibly none.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            close(conn);
        }
        // The prefix changes only when rows were found.
        if (!list.isEmpty() && state != null) {
            state.setPrefix(ip);
        }
        return list;
    }

    /**
     * The offsets of a mode, one an IP and template, the given IP's first.
     */
    public List listDistinctIP(String ip, String mode) {
        List list = new ArrayList();
        List others = new ArrayList();
        Connection conn = null;
        try {
            conn = PlatformDB.getDB().createConnection();
            createTableIfNeeded(conn);
            // DISTINCT covers all five columns, so one IP and template with two different offsets
            // gives two rows.
            PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT IP, CPTNAME, MODE, OFFSET_X, OFFSET_Y FROM " + TABLE
                    + " WHERE MODE = ? ORDER BY IP, CPTNAME");
            ps.setString(1, mode);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                PrinterOffsetAction offset = read(rs);
                // A null ip matches no row, so then every row counts as another IP's.
                if (offset.getIP().equals(ip)) {
                    list.add(offset);
                } else {
                    others.add(offset);
                }
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            close(conn);
        }
        // The given IP's rows come first, then the rest, each group in IP and template order.
        list.addAll(others);
        return list;
    }

    private static PrinterOffsetAction read(ResultSet rs) throws Exception {
        return new PrinterOffsetAction(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
    }

    private static void createTableIfNeeded(Connection conn) throws Exception {
        DatabaseMetaData meta = conn.getMetaData();
        ResultSet rs = meta.getTables(null, null, TABLE, null);
        boolean exists = rs.next();
        rs.close();
        if (!exists) {
            Statement st = conn.createStatement();
            // Rows saved without a template name hold '' rather than null.
            st.executeUpdate("CREATE TABLE " + TABLE + " (IP VARCHAR(64) NOT NULL, CPTNAME VARCHAR(255) DEFAULT '' NOT NULL, "
                    + "MODE VARCHAR(16) NOT NULL, OFFSET_X VARCHAR(32), OFFSET_Y VARCHAR(32))");
            st.close();
        }
    }

    private static void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
