package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.ChartChromeSetDataModel.
 */
public class ChartChromeSet extends AbstractPlatformData {

    public ChartChromeSet() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
