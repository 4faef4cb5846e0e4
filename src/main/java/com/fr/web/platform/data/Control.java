package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.ControlDataModel.
 */
public class Control extends AbstractPlatformData {

    public Control() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
