/*
 * Static helpers that wrap EntryControl, the reportlet listing and the user-import action. They
 * report failure as false or an empty JSON object instead of throwing. Each add/update pair shares
 * one private builder: the add method passes a null id, and the update method refuses a null id
 * before calling it.
 */
package com.fr.fs;

import com.fr.data.impl.ArrayTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.service.FSMainModuleGetRootsAction;
import com.fr.fs.web.service.FSManagerModuleImportUserAction;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.platform.TransmitParameters;

/**
 * fs operation utility
 */
public class FSUtils {
    /**
     * Builds a folder with an empty description. With a null id, no id is set and
     * saveOrUpdateEntry decides how to store it. Any exception becomes false.
     */
    private static boolean addOrUpdateEntryFolder(String name, Long id, Long parentId) {
        FolderEntry fe = new FolderEntry(name, "");
        if (id != null) {
            fe.setId(id);
        }

        fe.setParentId(parentId);
        try {
            return EntryControl.getInstance().saveOrUpdateEntry(fe);
        } catch (Exception e) {
            return false;
        }

    }

    public static boolean addEntryFolder(String name, Long parentId) {
        return addOrUpdateEntryFolder(name, null, parentId);
    }

    public static boolean updateEntryFolder(String name, Long id, Long parentId) {
        if (id == null) {
            return false;
        }

        return addOrUpdateEntryFolder(name, id, parentId);
    }

    public static boolean deleteEntryFolder(Long id) {
        try {
            // Passes type 0 to deleteEntry; deleteReportInFolder makes the same call with a
            // caller-given type.
            return EntryControl.getInstance().deleteEntry(0, id);
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONObject getEntryFolderTree() {
        try {
            // The catalog is built for the super manager's id. Any failure yields an empty object,
            // not null.
            return FSMainModuleGetRootsAction.getCatalogInfo(UserControl.getInstance().getSuperManagerID());
        } catch (Exception e) {
            return new JSONObject();
        }
    }


    public static JSONArray getReportletTree(String suffix) {
        // A null suffix falls back to "cpt,frm". The listing is read from "reportlets" with a
        // fresh id generator.
        if (suffix == null) {
            suffix = "cpt,frm";
        }
        return ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", new IdGenerator(), suffix);
    }


    private static boolean isFRFile(String suffix) {
        // The suffix includes the leading dot, as cut by substring(lastIndexOf(".")).
        return ComparatorUtils.equals(suffix, ".cpt") || ComparatorUtils.equals(suffix, ".frm") || ComparatorUtils.equals(suffix, ".form");
    }

    private static boolean addOrUpdateReportInFolder(Long id, Long folderId, String reportPath, int showType, JSONArray jsonArray) {
        boolean result = false;
        try {
            // Example: for "sales/a.cpt" the suffix ".cpt" passes. "a.xls" or "readme" (index -1)
            // return false without saving, and a null path throws inside the try and also returns
            // false.
            int index = reportPath.lastIndexOf(".");
            if (index >= 0 && isFRFile(reportPath.substring(index))) {
                ReportletEntry re = new ReportletEntry(reportPath);
                re.setShowType(showType);
                if (id != null) {
                    re.setId(id);
                }
                // A null folderId leaves the parent unset rather than clearing it.
                if (folderId != null) {
                    re.setParentId(folderId);
                }
                // Transmit parameters are parsed only when a JSON array is given.
                if (jsonArray != null) {
                    re.setTransmitParameters(TransmitParameters.parseJSON(jsonArray));

                }
                result = EntryControl.getInstance().saveOrUpdateEntry(re);
            }
        } catch (Exception e) {
            result= false;
        }
        return result;
    }

    public static boolean addReportInFolder(Long folderId, String reportPath, int showType, JSONArray jsonArray) {
        return addOrUpdateReportInFolder(null, folderId, reportPath, showType, jsonArray);
    }

    public static boolean updateReportInFolder(Long id, Long folderId, String reportPath, int showType, JSONArray jsonArray) {
        if (id == null) {
            return false;
        }

        return addOrUpdateReportInFolder(id, folderId, reportPath, showType, jsonArray);
    }

    public static boolean deleteReportInFolder(int reportType, Long id) {
        try {
            return EntryControl.getInstance().deleteEntry(reportType, id);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean importUser(String[] titles, Object[][] data, int repeatColumnIndex,
                                     int newPasswordColumnIndex, int merge, int clear, int like) {
        ArrayTableData ad = new ArrayTableData(titles, data);
        if (ad != null) {
            try {
                if ((Object) ad instanceof RecursionTableData) {
                    FSManagerModuleImportUserAction.clearTables();
                }

                // Three of doImport's arguments are fixed at -1. The department cache is rebuilt
                // only after a successful import. An exception skips the rebuild and returns
                // false.
                FSManagerModuleImportUserAction.doImport(ad, repeatColumnIndex, merge, newPasswordColumnIndex, -1, -1, clear, like, -1);
                DepartmentCache.reInit();
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }
}
