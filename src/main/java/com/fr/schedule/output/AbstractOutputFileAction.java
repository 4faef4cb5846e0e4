package com.fr.schedule.output;

import java.io.File;
import java.util.Locale;

/**
 * Base of the file actions: picks the files of one format out of the output's files.
 */
public abstract class AbstractOutputFileAction implements OutputFileAction {

    private static final long serialVersionUID = 1L;

    /**
     * The first file with one of the suffixes, or null.
     */
    protected static File getFileBySuffix(File[] files, String[] suffixes) {
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null) {
                continue;
            }
            String name = files[i].getName().toLowerCase(Locale.ENGLISH);
            for (int j = 0; j < suffixes.length; j++) {
                if (name.endsWith(suffixes[j])) {
                    return files[i];
                }
            }
        }
        return null;
    }

    public File getPdfFromOutputFile(File[] files) {
        return getFileBySuffix(files, new String[]{".pdf"});
    }

    public File getWordFromOutputFile(File[] files) {
        // Both .doc and .docx count, and whichever comes first in the array is returned.
        return getFileBySuffix(files, new String[]{".doc", ".docx"});
    }

    public File getExcelFromOutputFile(File[] files) {
        return getFileBySuffix(files, new String[]{".xls", ".xlsx"});
    }

    public File getPngFromOutputFile(File[] files) {
        return getFileBySuffix(files, new String[]{".png"});
    }

    /**
     * This is false unless a subclass gives another answer.
     */
    public boolean isEmailNotification() {
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
