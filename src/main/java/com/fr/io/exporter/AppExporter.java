package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes a result workbook to a stream in one file format.
 */
public interface AppExporter {

    /**
     * One call writes the whole book to out.
     */
    void export(OutputStream out, ResultWorkBook book) throws Exception;
}
