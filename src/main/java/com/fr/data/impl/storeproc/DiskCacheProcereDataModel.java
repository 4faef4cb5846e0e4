package com.fr.data.impl.storeproc;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.TableDataException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stored procedure result too large to keep in memory: the rows are written to a temporary
 * file, one serialized row after another, and read back by position.
 */
public class DiskCacheProcereDataModel extends ProcedureDataModel {

    private File file;
    private RandomAccessFile store;
    // Where each row starts in the file; one more entry marks the end.
    private long[] offsets = new long[1];
    private int rowCount;

    private int cachedRow = -1;
    private Object[] cachedValues;

    /**
     * Writes the rows (Object[] or List each) to disk; the list is cleared afterwards.
     */
    public DiskCacheProcereDataModel(List rowList, String[] columnNames, String name) throws TableDataException {
        super(columnNames, name);
        writeRows(rowList);
    }

    private synchronized void writeRows(List rowList) throws TableDataException {
        try {
            file = File.createTempFile("fr_procedure", ".rows");
            // The file is also removed when the JVM exits normally, should release never be
            // called.
            file.deleteOnExit();
            store = new RandomAccessFile(file, "rw");
            // offsets[0] stays 0, the start of the first row; rows of 120 and 80 bytes give {0,
            // 120, 200}, so row i spans offsets[i] to offsets[i + 1].
            offsets = new long[rowList.size() + 1];
            for (int i = 0; i < rowList.size(); i++) {
                Object row = rowList.get(i);
                // Each row is its own serialization stream with its own header, so any row can be
                // read back alone from its start offset.
                byte[] bytes = serialize(row instanceof List ? ((List) row).toArray() : (Object[]) row);
                store.write(bytes);
                offsets[i + 1] = offsets[i] + bytes.length;
            }
            rowCount = rowList.size();
            // From here on the rows live only in the file; the caller's list is empty afterwards.
            rowList.clear();
        } catch (IOException e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    private static byte[] serialize(Object[] values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(values);
        oos.close();
        return out.toByteArray();
    }

    public synchronized int getRowCount() {
        return rowCount;
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        Object[] row = readRow(rowIndex);
        return row != null && columnIndex >= 0 && columnIndex < row.length ? row[columnIndex] : null;
    }

    private Object[] readRow(int rowIndex) throws TableDataException {
        // Out of range, or after release has closed the file: null, which getValueAt turns into a
        // null cell.
        if (rowIndex < 0 || rowIndex >= rowCount || store == null) {
            return null;
        }
        // Only the last row read is kept, so reading one row's columns in turn deserializes it
        // once.
        if (rowIndex != cachedRow) {
            try {
                byte[] bytes = new byte[(int) (offsets[rowIndex + 1] - offsets[rowIndex])];
                store.seek(offsets[rowIndex]);
                store.readFully(bytes);
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                cachedValues = (Object[]) in.readObject();
                cachedRow = rowIndex;
            } catch (IOException | ClassNotFoundException e) {
                throw new TableDataException(e.getMessage(), e);
            }
        }
        return cachedValues;
    }

    public void trans2TableData(EmbeddedTableData data) {
        List rows = new ArrayList();
        try {
            for (int i = 0; i < getRowCount(); i++) {
                rows.add(new ArrayList(Arrays.asList(readRow(i))));
            }
        } catch (TableDataException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        data.addColumnNameAndData(getColumnName(), rows, getName());
    }

    public void trans2Self(EmbeddedTableData data) {
        // Order matters: the columns and name are taken first, then the old file is closed and
        // deleted before the new rows are written.
        super.trans2Self(data);
        release();
        try {
            // The rows are copied first because writeRows clears the list it is given.
            writeRows(new ArrayList(data.getRowData()));
        } catch (TableDataException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Closes and deletes the file.
     */
    public synchronized void release() {
        if (store != null) {
            try {
                store.close();
            } catch (IOException e) {
                // already closed
            }
            store = null;
        }
        if (file != null) {
            file.delete();
            file = null;
        }
        rowCount = 0;
        cachedRow = -1;
        cachedValues = null;
    }
}
