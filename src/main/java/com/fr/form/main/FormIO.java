package com.fr.form.main;

import com.fr.base.Env;
import com.fr.base.io.IOFile;
import com.fr.form.FormOperator;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Forms in the reportlets folder of an environment: read as a Form, written by its export.
 */
public class FormIO implements FormOperator {

    private static final String REPORTLETS = "reportlets";

    public void writeForm(Env env, IOFile form, String path) throws Exception {
        OutputStream out = env.writeBean(path, REPORTLETS);
        // export closes the stream
        form.export(out);
    }

    public IOFile readForm(Env env, String path) throws Exception {
        InputStream in = env.readBean(path, REPORTLETS);
        // A missing form becomes FileNotFoundException instead of a null stream.
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        try {
            Form form = new Form();
            form.readStream(in);
            return form;
        } finally {
            in.close();
        }
    }
}
