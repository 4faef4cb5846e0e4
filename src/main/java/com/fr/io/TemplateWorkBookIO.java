package com.fr.io;

import com.fr.base.Env;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes template books (.cpt) in an env's reportlets folder.
 */
public class TemplateWorkBookIO {

    private static final String REPORTLETS = "reportlets";

    private TemplateWorkBookIO() {
    }

    /**
     * The template at the path under reportlets; an exception when it is missing or can't be read.
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String path) throws Exception {
        InputStream in = env.readBean(path, REPORTLETS);
        if (in == null) {
            throw new java.io.FileNotFoundException(path);
        }
        try {
            WorkBook wb = new WorkBook();
            wb.readStream(in);
            return wb;
        } finally {
            in.close();
        }
    }

    /**
     * Writes the template at the path under reportlets (encrypted when the server encrypts templates).
     */
    public static void writeTemplateWorkBook(Env env, TemplateWorkBook book, String path) throws Exception {
        if (!(book instanceof WorkBook)) {
            throw new IllegalArgumentException("only a WorkBook can be written: " + book);
        }
        OutputStream out = env.writeBean(path, REPORTLETS);
        // export closes the stream
        ((WorkBook) book).export(out);
    }
}
