package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.MailSetDataModel.
 */
public class MailSet extends AbstractPlatformData {

    public MailSet() {
        // No state of its own; everything comes from AbstractPlatformData.
        super();
    }
}
