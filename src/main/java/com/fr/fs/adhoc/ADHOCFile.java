package com.fr.fs.adhoc;

import com.fr.stable.StableUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A saved ad hoc analysis: a result report (.cpr) or a design setting (.ads), written to a file
 * under the user's ad hoc folder.
 */
public abstract class ADHOCFile {

    /**
     * Writes the content to the stream.
     */
    protected abstract void save(OutputStream outputStream) throws Exception;

    /**
     * The file suffix with its dot, e.g. ".cpr".
     */
    public abstract String getSuffix();

    /**
     * Writes the content to the file, making its folder when missing.
     */
    public void writeFile(File file) throws Exception {
        File parent = file.getParentFile();
        // A bare file name has no parent, and is then written relative to the working directory.
        if (parent != null && !parent.exists()) {
            StableUtils.mkdirs(parent);
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        // Closed in finally so the file handle is released even when save throws; a failed save
        // can leave a partial file.
        try {
            save(out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
