package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.JREInforDataModel.
 */
public class JREInfor extends AbstractPlatformData {

    public JREInfor() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
