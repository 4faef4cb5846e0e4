package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * The rows of a tree data set: the model's rows, with the column that identifies a row (mark) and
 * the column that holds its parent's mark. Without a parent column, the parent of a row is the
 * row whose mark is the longest proper prefix of its own (codes like 01, 0101, 010101).
 */
public class RecursionDataModel extends AbstractDataModel {

    private final DataModel model;
    private final int markField;
    private final int parentMarkField;

    private String[] marks;

    public RecursionDataModel(DataModel model, int markField, int parentMarkField) {
        this.model = model;
        this.markField = markField;
        this.parentMarkField = parentMarkField;
    }

    public int getMarkField() {
        return markField;
    }

    public int getParentMarkField() {
        return parentMarkField;
    }

    /**
     * The parent's mark of a row: from the parent column, or else by prefix; null for a root.
     */
    public String getParentValue(int row) throws TableDataException {
        // A negative parentMarkField means there is no parent column, so the prefix rule applies.
        if (parentMarkField >= 0) {
            Object parent = model.getValueAt(row, parentMarkField);
            return parent == null ? null : parent.toString();
        }
        String[] all = marks();
        String mark = row >= 0 && row < all.length ? all[row] : null;
        if (mark == null) {
            return null;
        }
        String parent = null;
        // Every row is scanned on each call. A mark must be strictly shorter to count, so equal
        // marks are never parents. On equal lengths the first row wins. Example: with marks 01,
        // 0101 and 010101, the parent of 010101 is 0101 and the parent of 01 is null.
        for (int i = 0; i < all.length; i++) {
            String candidate = all[i];
            if (candidate != null && candidate.length() < mark.length() && mark.startsWith(candidate)
                    && (parent == null || candidate.length() > parent.length())) {
                parent = candidate;
            }
        }
        return parent;
    }

    /**
     * The marks are read once and kept until release. This is synchronized so concurrent callers
     * build the array only once. A negative markField makes every mark null, so every row is a
     * root.
     */
    private synchronized String[] marks() throws TableDataException {
        if (marks == null) {
            String[] read = new String[model.getRowCount()];
            for (int i = 0; i < read.length; i++) {
                Object value = markField >= 0 ? model.getValueAt(i, markField) : null;
                read[i] = value == null ? null : value.toString();
            }
            marks = read;
        }
        return marks;
    }

    public int getColumnCount() throws TableDataException {
        return model.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return model.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return model.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return model.getValueAt(rowIndex, columnIndex);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return model.hasRow(rowIndex);
    }

    public void release() throws Exception {
        // Drops the cached marks so the next read builds them again.
        marks = null;
        model.release();
    }
}
