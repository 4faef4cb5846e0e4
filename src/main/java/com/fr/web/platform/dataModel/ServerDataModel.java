package com.fr.web.platform.dataModel;

/**
 * The data model of a server settings page (config.xml and the managers it names): after
 * storing, the settings are read again, so the page shows what the server now uses.
 */
public abstract class ServerDataModel extends AbstractPlatformDataModel {

    public void store() throws Exception {
        super.store();
        // Reached only when store succeeds; if it throws, the values set stay in place.
        reload();
    }
}
