package com.fr.web.cache;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.File;
import java.io.InputStream;

/**
 * A template of the reportlets folder as the cache keeps it: its path and the book read from it,
 * read again when the file has changed since.
 */
public class ReportEntry {

    private static final String REPORTLETS = "reportlets";

    private final String bookPath;
    private TemplateWorkBook book;
    /**
     * Holds -1 until the first successful read.
     */
    private long readTime = -1;

    public ReportEntry(String bookPath) {
        this.bookPath = bookPath;
    }

    /** The template's path under reportlets/. */
    public String getBookPath() {
        return bookPath;
    }

    /** The file of the template in a local Env; null in another Env. */
    public File getFile() {
        Env env = FRContext.getCurrentEnv();
        // For example, Env path /srv/WEB-INF and bookPath a/b.cpt give
        // /srv/WEB-INF/reportlets/a/b.cpt.
        return env == null || env.getPath() == null ? null : new File(new File(env.getPath(), REPORTLETS), bookPath);
    }

    /** Whether the template is still there. */
    public boolean exists() {
        File file = getFile();
        return file != null && file.isFile();
    }

    /**
     * The book of the template, read on first use and again when the file changed; null when the
     * template is not there.
     */
    public synchronized TemplateWorkBook getTemplateWorkBook() throws Exception {
        File file = getFile();
        // A missing file, or no local file at all, gives 0. With no local file the book is read
        // once and kept, since 0 then equals readTime.
        long modified = file == null ? 0 : file.lastModified();
        if (book == null || modified != readTime) {
            Env env = FRContext.getCurrentEnv();
            InputStream in = env == null ? null : env.readBean(bookPath, REPORTLETS);
            // When the template is not there, this returns null, though a book read earlier stays
            // held.
            if (in == null) {
                return null;
            }
            try {
                WorkBook wb = new WorkBook();
                wb.readStream(in);
                // book and readTime change only after a complete read. A failing read throws and
                // leaves the earlier book and time in place.
                book = wb;
                readTime = modified;
            } finally {
                in.close();
            }
        }
        return book;
    }
}
