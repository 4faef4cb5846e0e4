package com.fr.fs;

import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;

/**
 * Base of the platform's plates: keeps the plate's module; by default a plate keeps nothing in
 * the dataset user source and brings no scripts, styles or locale files of its own.
 */
public abstract class AbstractFSPlate implements FSPlate {

    /**
     * Null until setModule is called.
     */
    private Module module;

    public void setModule(Module module) {
        this.module = module;
    }

    public Module getModule() {
        return module;
    }

    /**
     * Empty arrays rather than null, so callers can iterate without a null check.
     */
    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    public void registerData() {
    }

    public String[] getPlateJavaScriptFiles4WebClient() {
        return new String[0];
    }

    public String[] getPlateCssFiles4WebClient() {
        return new String[0];
    }

    public String[] getLocaleFile() {
        return new String[0];
    }
}
