package com.fr.base;

/**
 * Excel helpers.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /** Whether the POI library that writes Excel 2007 (.xlsx) files is on the class path. */
    public static boolean checkPOIJarExist() {
        try {
            // Passing false only looks the class up and does not initialise it. Catching Throwable
            // also covers linkage errors, not just a missing class.
            Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook", false, ExcelUtils.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
