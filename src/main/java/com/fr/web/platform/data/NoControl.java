package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.NoControlDataModel.
 */
public class NoControl extends AbstractPlatformData {

    public NoControl() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
