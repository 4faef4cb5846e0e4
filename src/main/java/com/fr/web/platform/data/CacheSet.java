package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.CacheSetDataModel.
 */
public class CacheSet extends AbstractPlatformData {

    public CacheSet() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
