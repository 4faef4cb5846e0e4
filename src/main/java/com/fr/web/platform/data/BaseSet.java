package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.BaseSetDataModel.
 */
public class BaseSet extends AbstractPlatformData {

    public BaseSet() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
