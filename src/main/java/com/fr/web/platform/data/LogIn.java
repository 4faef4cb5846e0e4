package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.LogInDataModel.
 */
public class LogIn extends AbstractPlatformData {

    public LogIn() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
