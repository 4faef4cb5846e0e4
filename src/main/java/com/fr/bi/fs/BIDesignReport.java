package com.fr.bi.fs;

import java.io.File;

/**
 * A report made in the BI designer, as BIReportOutput saves it: the file suffix of its kind and the
 * writing of its content to a file.
 */
public interface BIDesignReport {

    /**
     * The suffix of the saved files, with its dot.
     */
    String getSuffix();

    /**
     * Writes the whole report to the given file; failures reach the caller as exceptions.
     */
    void writeFile(File file) throws Exception;
}
