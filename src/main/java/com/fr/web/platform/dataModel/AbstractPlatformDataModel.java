package com.fr.web.platform.dataModel;

import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.json.JSONException;

/**
 * The data model of a platform settings page: one row whose columns are the settings the page
 * shows (loadData); a form sets them and store writes them where they belong.
 */
public abstract class AbstractPlatformDataModel implements DataModel, FormSubmitJob {

    /**
     * Null until first read and again after reload; set and read only under this object's lock.
     */
    private PlatFormData data;

    /**
     * Puts the current settings into pd.
     */
    protected abstract void loadData(PlatFormData pd) throws JSONException;

    /**
     * Writes the settings pd holds.
     */
    protected abstract void store(PlatFormData pd) throws Exception;

    /**
     * Loads once per reload. A failing loadData is logged, and the values put before the failure
     * are kept with no retry until reload.
     */
    protected synchronized PlatFormData getData() {
        if (data == null) {
            PlatFormData pd = new PlatFormData();
            try {
                loadData(pd);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            data = pd;
        }
        return data;
    }

    /**
     * Drops the values read, so the next use reads the settings again.
     */
    protected synchronized void reload() {
        data = null;
    }

    public int getColumnCount() {
        return getData().size();
    }

    /**
     * Columns follow the order in which loadData put the names; an index outside 0..size-1 throws
     * from the list.
     */
    public String getColumnName(int columnIndex) {
        return (String) getData().getNames().get(columnIndex);
    }

    public int getRowCount() {
        return 1;
    }

    /**
     * rowIndex is not checked, so every row index reads the single row.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getData().getData(getColumnName(columnIndex));
    }

    public boolean hasRow(int rowIndex) {
        return rowIndex == 0;
    }

    /**
     * Setting a name already present keeps its column position; a new name adds a column at the
     * end.
     */
    public void setValueAt(int rowIndex, int columnIndex, Object value) {
        getData().put(getColumnName(columnIndex), value);
    }

    /**
     * Loads the settings first if nothing was read yet, so what is stored is those settings plus
     * whatever was set since.
     */
    public void store() throws Exception {
        store(getData());
    }

    public void release() {
    }
}
