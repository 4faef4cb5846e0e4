package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.PrintSetDataModel.
 */
public class PrintSet extends AbstractPlatformData {

    public PrintSet() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
