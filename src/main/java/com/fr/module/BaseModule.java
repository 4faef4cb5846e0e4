package com.fr.module;

import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

/**
 * A server module that registers nothing; sub-modules add their own services and files to these.
 */
public class BaseModule extends ServerModule {

    public Service[] service4Register() {
        // Fresh empty arrays, never null, so callers can loop over them without a check.
        return new Service[0];
    }

    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[0];
    }

    public String[] getFiles4WebUnitTest() {
        return new String[0];
    }

    public String[] getFiles4WebClient() {
        return new String[0];
    }

    public String[] getChartFiles4WebClient() {
        return new String[0];
    }

    public String[] getChartFiles4IEWebClient() {
        return new String[0];
    }

    public String[] getFiles4MobileWebClient() {
        return new String[0];
    }

    public String[] getCssFiles4WebClient() {
        return new String[0];
    }

    public String[] getCssFiles4MobileWebClient() {
        return new String[0];
    }

    public String[] getLocaleFile() {
        return new String[0];
    }

    public String getInterNationalName() {
        // Defaults to the simple class name, e.g. "BaseModule".
        return getClass().getSimpleName();
    }
}
