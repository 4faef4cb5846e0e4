package com.fr.fs.web;

import java.util.HashMap;
import java.util.Map;

/**
 * Names and ids shared by the platform: plate names, the "all departments" / "all posts" rows,
 * the module ids with their locale keys and menu order.
 */
public class FSConstants {

    private FSConstants() {
    }

    /**
     * Names of the optional plates (also the names of their modules and privilege parameters).
     */
    public static class PLATE {
        public static final String PROCESS = "process";
        public static final String SCHEDULE = "schedule";
        public static final String BIS = "bis";
        public static final String MOBILE = "mobile";
        public static final String BSDESIGNER = "bsdesigner";
    }

    /**
     * The department and post that stand for "every department" and "every post".
     */
    public static class COMPANYROLE {
        public static final String DEPARTMENT_ALL_NAME = "FR_ALL_DEPARTMENT";
        public static final String POST_ALL_NAME = "FR_ALL_POST";
    }

    public static class CUSTOMROLE {
        // description of the role standing for the super manager
        public static final String COMPATIABLE_SUPER_SROLE_NAME = "FR_SUPER_MANAGER_ROLE";
    }

    /**
     * The platform's module ids: their locale keys and their order in the menus.
     */
    public static class MODULEID {
        public static final int FS_MANAGER = 1;
        public static final int REPORT_MANAGER = 2;
        public static final int CUSTOMER = 3;
        public static final int SERVER_SETTINGS = 5;
        public static final int BS_DESIGNER = 7;
        public static final int REGISTER_INFO = 8;
        public static final int MONITOR = 9;
        public static final int PROCESS = 13;
        public static final int LOOK_AND_FEEL = 14;
        public static final int BI = 15;
        public static final int SCHEDULE = 16;
        public static final int MOBILE = 17;
        public static final int PRIVILEGE_MANAGER = 18;

        // module id -> locale key of its name
        public static final Map I18NMAP = new HashMap();
        // module id -> position in the menu
        public static final Map ModuleSort = new HashMap();

        static {
            I18NMAP.put(Integer.valueOf(FS_MANAGER), "Platform_Module_FSManager");
            I18NMAP.put(Integer.valueOf(REPORT_MANAGER), "Platform_Module_ReportManager");
            I18NMAP.put(Integer.valueOf(CUSTOMER), "Platform_Module_Customer");
            // The keys are used exactly as written; they do not all share one prefix or letter
            // case.
            I18NMAP.put(Integer.valueOf(SERVER_SETTINGS), "platform_Module_ServerSettings");
            I18NMAP.put(Integer.valueOf(BS_DESIGNER), "Platform_Module_BSDesigner");
            I18NMAP.put(Integer.valueOf(REGISTER_INFO), "Platform_Module_RegisterInfo");
            I18NMAP.put(Integer.valueOf(MONITOR), "Platform_Module_Monitor");
            I18NMAP.put(Integer.valueOf(PROCESS), "Platform_Module_Process");
            I18NMAP.put(Integer.valueOf(LOOK_AND_FEEL), "FS-Look_And_Feel");
            I18NMAP.put(Integer.valueOf(BI), "Platform_Module_BI");
            I18NMAP.put(Integer.valueOf(SCHEDULE), "Platform_Module_Schedule");
            I18NMAP.put(Integer.valueOf(MOBILE), "Platform_Module_Mobile");
            I18NMAP.put(Integer.valueOf(PRIVILEGE_MANAGER), "PM-Privilege_Manager");

            // The array order is the menu order, numbered from 1: FS_MANAGER 1, PRIVILEGE_MANAGER
            // 4, MONITOR 13. Each id appears once, so ModuleSort and I18NMAP have the same 13
            // keys, and a new module needs an entry in both.
            int[] order = {FS_MANAGER, REPORT_MANAGER, CUSTOMER, PRIVILEGE_MANAGER, SERVER_SETTINGS, LOOK_AND_FEEL,
                    SCHEDULE, PROCESS, BS_DESIGNER, BI, MOBILE, REGISTER_INFO, MONITOR};
            for (int i = 0; i < order.length; i++) {
                ModuleSort.put(Integer.valueOf(order[i]), Integer.valueOf(i + 1));
            }
        }
    }
}
