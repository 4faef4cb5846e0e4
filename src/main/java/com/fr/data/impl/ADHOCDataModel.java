package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.Semantic;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * The rows of an ad hoc data set seen through its semantic: only the semantic's columns, in its
 * order, under its names. Without a semantic (or one with no fields) the model shows as it is.
 */
public class ADHOCDataModel extends AbstractDataModel {

    private final DataModel model;
    private final Semantic semantic;
    // the model's column of each shown column
    private int[] columns;

    public ADHOCDataModel(DataModel model, Semantic semantic) {
        // A null model becomes the empty model, so later calls never meet null.
        this.model = model == null ? DataModel.EMPTY_DATAMODEL : model;
        this.semantic = semantic;
    }

    /**
     * The mapping is built once and cached, and synchronized so that concurrent first calls build
     * it only once. When a semantic column is missing, columns stays null, so every call tries
     * again and throws again.
     */
    private synchronized int[] columns() throws TableDataException {
        if (columns == null) {
            int count = model.getColumnCount();
            if (semantic == null || semantic.getFieldCount() == 0) {
                columns = new int[count];
                for (int i = 0; i < count; i++) {
                    columns[i] = i;
                }
            } else {
                int[] found = new int[semantic.getFieldCount()];
                for (int i = 0; i < found.length; i++) {
                    // Names match ignoring case and the first matching model column wins. Two
                    // fields that name the same column show it twice.
                    found[i] = indexOf(semantic.getField(i).getColumnName(), count);
                    if (found[i] < 0) {
                        throw new TableDataException("No column \"" + semantic.getField(i).getColumnName()
                                + "\" in the data set.");
                    }
                }
                columns = found;
            }
        }
        return columns;
    }

    private int indexOf(String name, int count) throws TableDataException {
        for (int i = 0; name != null && i < count; i++) {
            if (name.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    public int getColumnCount() throws TableDataException {
        return columns().length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        // Without fields the model's own names show; otherwise each field's display name shows, in
        // field order.
        if (semantic == null || semantic.getFieldCount() == 0) {
            return model.getColumnName(columns()[columnIndex]);
        }
        return semantic.getField(columnIndex).getDisplayName();
    }

    /**
     * The semantic picks columns, never rows, so row calls go straight to the model.
     */
    public int getRowCount() throws TableDataException {
        return model.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return model.getValueAt(rowIndex, columns()[columnIndex]);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return model.hasRow(rowIndex);
    }

    public void release() throws Exception {
        model.release();
    }
}
