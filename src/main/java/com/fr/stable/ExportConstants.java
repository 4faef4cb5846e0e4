package com.fr.stable;

/**
 * The largest sheets Excel files hold; bigger reports are cut into several sheets.
 */
public class ExportConstants {

    /** Rows and columns of a sheet in the Excel 97-2003 format (.xls). */
    public static final int MAX_ROWS = 65536;
    /**
     * With 256 columns, the last column of an .xls sheet is IV.
     */
    public static final int MAX_COLS = 256;

    /** Rows and columns of a sheet in the Excel 2007 format (.xlsx). */
    public static final int MAX_ROWS_2007 = 1048576;
    /**
     * With 16384 columns, the last column of an .xlsx sheet is XFD.
     */
    public static final int MAX_COLS_2007 = 16384;
}
