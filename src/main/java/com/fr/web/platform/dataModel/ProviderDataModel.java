package com.fr.web.platform.dataModel;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;

/**
 * The data model of a page about the authentication provider in use (its roles...).
 */
public abstract class ProviderDataModel extends AbstractPlatformDataModel {

    /**
     * The provider is asked for on each load, so after reload a provider changed since then shows.
     */
    protected void loadData(PlatFormData pd) {
        loadProviderData(pd, PrivilegeManager.getInstance().getAuthenticationProvider());
    }

    /**
     * Puts what the page shows of the provider into pd.
     */
    protected abstract void loadProviderData(PlatFormData pd, AuthenticationProvider provider);
}
