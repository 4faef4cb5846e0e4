package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.LogDataModel.
 */
public class Log extends AbstractPlatformData {

    public Log() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
