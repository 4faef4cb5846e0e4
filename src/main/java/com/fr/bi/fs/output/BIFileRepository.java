package com.fr.bi.fs.output;

import com.fr.base.FRContext;

import java.io.File;

/**
 * The folders of the saved BI reports: one folder a user under "biReport" in the Env's folder.
 */
public class BIFileRepository {

    private static final BIFileRepository BFR = new BIFileRepository();

    public static final String ROOT_DIR = "biReport";

    public static BIFileRepository getInstance() {
        return BFR;
    }

    /**
     * The name of the user's folder: the user id.
     */
    public String getBIDirName(long userId) {
        // The id as decimal text: 42 gives the folder "42", and -1 gives "-1".
        return String.valueOf(userId);
    }

    /**
     * The user's folder under the current Env (taken on each call, so a changed Env is followed).
     */
    public File getBIDirFile(long userId) {
        // Nothing is created on disk; the returned folder may not exist yet.
        File root = new File(FRContext.getCurrentEnv().getPath(), ROOT_DIR);
        return new File(root, getBIDirName(userId));
    }
}
