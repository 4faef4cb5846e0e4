package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.AttrsetDataModel.
 */
public class Attrset extends AbstractPlatformData {

    public Attrset() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
