package com.fr.io.exporter;

import com.fr.page.PaperSettingProvider;

import java.util.List;

/**
 * Excel export that writes xlsx through the streaming POI workbook (rows leave memory as they are written);
 * without the POI 2007 classes it falls back to the plain xls export.
 */
public class StreamExcelExporter extends ExcelExporter {

    public StreamExcelExporter() {
        this(null);
    }

    public StreamExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    /**
     * Only the 2007 exporter differs from the plain Excel export: this one returns the streaming
     * one.
     */
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException {
        return new StreamExcel2007Exporter(paperSettingList);
    }
}
