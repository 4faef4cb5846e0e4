package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;

import java.io.OutputStream;

/**
 * Base of the exporters: a result workbook always, an already paged report (page set) where the format
 * is made of pages (image, SVG, SWF, CSV, text override it).
 */
public abstract class AbstractAppExporter implements AppExporter {

    /**
     * Every exporter writes a result workbook; exporting a page set is optional.
     */
    public abstract void export(OutputStream out, ResultWorkBook book) throws Exception;

    /**
     * Writes the pages of a page set; a format that is not made of pages can't.
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // Throws rather than writing nothing, so a caller knows this format does not take a page
        // set.
        throw new UnsupportedOperationException(getClass().getName() + " can't export a page set");
    }
}
