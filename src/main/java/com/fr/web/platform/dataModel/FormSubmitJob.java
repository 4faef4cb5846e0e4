package com.fr.web.platform.dataModel;

/**
 * A data model a settings form writes back: the form's values are set cell by cell, then
 * stored (cmd set_source_value).
 */
public interface FormSubmitJob {

    /**
     * Called for each form value before store; the platform data models shown ignore rowIndex.
     */
    void setValueAt(int rowIndex, int columnIndex, Object value);

    /**
     * Keeps the values set (in the server's settings).
     */
    void store() throws Exception;
}
