package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * Links a scheduled output to one of the file entries (result files) it made.
 */
public class ScheduleLinkOutput extends DAOBean {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_schedule_task_link_output";

    /**
     * Column names match the field names; the id is the primary key.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleLinkOutput.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("outputId", Types.INTEGER, "outputId", new ColumnSize(20), true),
            new CommonFieldColumnMapper("fileEntryId", Types.INTEGER, "fileEntryId", new ColumnSize(20), true)
    });

    /**
     * -1 marks an output or file entry not yet set.
     */
    private long outputId = -1;
    private long fileEntryId = -1;

    public ScheduleLinkOutput() {
    }

    public ScheduleLinkOutput(long outputId, long fileEntryId) {
        this.outputId = outputId;
        this.fileEntryId = fileEntryId;
    }

    public long getOutputId() {
        return outputId;
    }

    public void setOutputId(long outputId) {
        this.outputId = outputId;
    }

    public long getFileEntryId() {
        return fileEntryId;
    }

    public void setFileEntryId(long fileEntryId) {
        this.fileEntryId = fileEntryId;
    }

    /**
     * Compares only the two linked ids, not the row id, so an unsaved link matches its stored row.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof ScheduleLinkOutput && ((ScheduleLinkOutput) obj).outputId == outputId
                && ((ScheduleLinkOutput) obj).fileEntryId == fileEntryId;
    }
}
