package com.fr.bi;

import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.BISharedReportNode;
import com.fr.bi.fs.control.dao.BIReportEntryDAO;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.general.VT4FR;
import com.fr.stable.fun.Service;
import com.fr.web.platform.entry.BIReportEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Plate of the BI reports: the tables of the saved and shared BI reports and of their entries. It is there only where the
 * licence supports FS_BI; otherwise FSConfig drops it and deletes its module row.
 */
public class BIPlate extends AbstractFSPlate {

    public void initData() {
    }

    public Service[] service4Register() {
        return new Service[0];
    }

    public ObjectTableMapper[] mappers4Register() {
        // The three tables this plate registers: saved reports, shared reports, and their
        // navigation entries.
        return new ObjectTableMapper[]{BIReportNode.TABLE_MAPPER, BISharedReportNode.TABLE_MAPPER, BIReportEntry.TABLE_MAPPER};
    }

    public Class getRelationClass() {
        return null;
    }

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    public FieldColumnMapper[] columnMappers4Company() {
        return new FieldColumnMapper[0];
    }

    public FieldColumnMapper[] columnMappers4Custom() {
        return new FieldColumnMapper[0];
    }

    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    public Object createPrivilegeObject(long id) {
        return null;
    }

    /**
     * Returns null, not an empty list, like createPrivilegeObject above.
     */
    public List getAllPrivilegesID() {
        return null;
    }

    /**
     * The BI report entries of the navigation tree.
     */
    public List<EntryDAO> getEntryDaoAccess() {
        // A new list on each call, so a caller that adds to it does not change the plate's
        // entries.
        List<EntryDAO> list = new ArrayList<EntryDAO>();
        list.add(BIReportEntryDAO.getInstance());
        return list;
    }

    public void refreshManager() {
    }

    public void release() {
    }

    /**
     * Only where the licence supports the BI function of the platform.
     */
    public boolean isSupport() {
        // Decided by the licence alone; nothing else in the plate plays a part.
        return VT4FR.FS_BI.support();
    }

    public boolean needPrivilege() {
        // This matches the null answers of createPrivilegeObject and getAllPrivilegesID.
        return false;
    }
}
