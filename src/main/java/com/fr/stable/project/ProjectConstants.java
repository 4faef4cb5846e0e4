/*
 * Gathers fixed names for directories and files in a project and web application layout, plus a
 * suffix for temporary files; all are compile-time string constants, so the class carries no
 * state.
 */
package com.fr.stable.project;

/**
 * 工程类的若干常量，
 * 注意不要在这里引用，动态的概念，如原来的ReportletsManager的获得root路径等。
 */
public class ProjectConstants{

    /**
     * 以下几个是存放在工程目录下的目录名字
     */
    public static final String REPORTLETS_NAME = "reportlets";
    public static final String RESULTLETS_NAME = "resultlets";
    public static final String RESOURCES_NAME = "resources";
    public static final String LOCALE_NAME = "locale";
    public static final String LIB_NAME = "lib";
    public static final String CLASSES_NAME = "classes";
    public static final String CHART_MAP = "chartmap";
    public static final String LOGS_NAME = "logs";
    /**
     * Web应用的名字
     */
    public static final String WEBAPP_NAME = "WebReport";
    public static final String CACHE_FILE_NAME = "cache";
    public static final String EXCEL_TEMP_FILE_NAME = "excel-temp";
    public static final String SUBMIT_ERROR_FILE_NAME = "submit-error-temp";
    
    public static final String WEBINF_NAME = "WEB-INF";
    
    public static final String TEMP_SUFFIX = ".tmp";

    /**
     * Private and empty so the class cannot be instantiated and serves only as a holder of
     * constants.
     */
    private ProjectConstants() {
    }
    
}
