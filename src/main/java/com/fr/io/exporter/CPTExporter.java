package com.fr.io.exporter;

import com.fr.base.io.IOFile;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * 导出为模板 (.cpt): 计算后的工作簿按模板的XML格式写出, 值都成了固定的值.
 */
public class CPTExporter extends AbstractAppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        boolean written;
        // AbstractResWorkBook is tested first, so a book that is both types goes through its own
        // export.
        if (book instanceof AbstractResWorkBook) {
            written = ((AbstractResWorkBook) book).export(out);
        } else if (book instanceof IOFile) {
            written = ((IOFile) book).export(out);
        } else {
            written = false;
        }
        // An unknown book type or a false result throws, instead of leaving an empty file without
        // notice.
        if (!written) {
            throw new UnsupportedOperationException("This workbook can't be written as a template: " + book.getClass().getName());
        }
        out.flush();
    }
}
