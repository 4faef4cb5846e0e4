package com.fr.web.platform.entry;

/**
 * Constants for entry
 */
public class EntryConstants {
    /**
     * Constants for entry type
     */
    public static class TYPE {
        /**
         * folder type
         */
        public static final int FOLDER = 0;
        /**
         * file type
         */
        public static final int FILE = 1;
        /**
         * report let type
         */
        public static final int REPORTLET = FILE + 1;
        /**
         * url type
         */
        public static final int URL = REPORTLET + 1;
        /**
         * analysis type
         */
        public static final int ANALYSIS = 4;
        /**
         * process type
         */
        public static final int PROCESS = 5;
        /**
         * query type
         */
        public static final int FASTQUERY = 6;
        /**
         * BI report platform 报表类型
         */
        public static final int BIREPORT = FASTQUERY + 1;
        /**
         * BI report platform 报表流程类型
         */
        public static final int REPORTPROCESS = BIREPORT + 1;
    }
}
