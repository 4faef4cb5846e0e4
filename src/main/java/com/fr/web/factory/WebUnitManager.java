package com.fr.web.factory;

import java.util.ArrayList;
import java.util.List;

/**
 * The JS files of the unit-test page, registered by the started modules.
 */
public class WebUnitManager {

    private static WebUnitManager instance = new WebUnitManager();

    private List<String> files = new ArrayList<String>();

    public static WebUnitManager getInstance() {
        return instance;
    }

    /**
     * A null array adds nothing, and a file already registered is skipped, so each file appears
     * once in first-registered order.
     */
    public synchronized void registerFiles4WebUnitTest(String[] files4Test) {
        for (int i = 0; files4Test != null && i < files4Test.length; i++) {
            if (!files.contains(files4Test[i])) {
                files.add(files4Test[i]);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the list.
     */
    public synchronized String[] getFiles4WebUnitTest() {
        return files.toArray(new String[files.size()]);
    }
}
