package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.MonitorInforDataModel.
 */
public class MonitorInfor extends AbstractPlatformData {

    public MonitorInfor() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
