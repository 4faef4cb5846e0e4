package com.fr.web.core.chwriter;

import com.fr.page.ReportSettingsProvider;
import com.fr.stable.web.Repository;

import java.util.HashSet;

/**
 * A cell writer for sheets with tree (collapsible) cells: while a table is written it gathers the
 * rows and columns that collapsed tree nodes hide, which the tree HTML writers then hide.
 */
public abstract class TreeCellWriter extends CellHtmlWriter {

    // row and column indexes hidden under collapsed tree nodes (Integer)
    public HashSet tree_dn_rowIndex = new HashSet();
    /**
     * Public and replaced by clearTreeInfo, so hold the field, not a saved reference to the set.
     */
    public HashSet tree_dn_columnIndex = new HashSet();

    public TreeCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        super(repo, reportIndex, reportSettings);
    }

    /** Marks a row as hidden under a collapsed node. */
    public void addHiddenRow(int rowIndex) {
        // Sets keep one entry, so marking a row twice has no further effect.
        tree_dn_rowIndex.add(Integer.valueOf(rowIndex));
    }

    /** Marks a column as hidden under a collapsed node. */
    public void addHiddenColumn(int columnIndex) {
        tree_dn_columnIndex.add(Integer.valueOf(columnIndex));
    }

    /** Forgets the hidden rows and columns of the table written last. */
    public void clearTreeInfo() {
        // New sets, not clear(), so a set read before this call keeps its contents.
        tree_dn_rowIndex = new HashSet();
        tree_dn_columnIndex = new HashSet();
    }
}
