package com.fr.web.platform.data;

/**
 * The data set of a platform settings page; its data model is dataModel.PrivilegeFilterDataModel.
 */
public class PrivilegeFilter extends AbstractPlatformData {

    /**
     * Adds no state or behavior of its own to AbstractPlatformData.
     */
    public PrivilegeFilter() {
        super();
    }
}
