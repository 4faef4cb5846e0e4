package com.fr.base;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

/**
 * The names every formula and page template knows whatever the request: the server's settings.
 */
public class DefaultNameSpace implements NameSpace {

    private static final DefaultNameSpace INSTANCE = new DefaultNameSpace();

    private DefaultNameSpace() {
    }

    public static DefaultNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object var, CalculatorProvider cal) {
        // Names that are not strings give null. Names are matched ignoring case, and any other
        // name also gives null.
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        if ("session_heart_beat".equalsIgnoreCase(name)) {
            // whether the pages keep the session alive
            return Boolean.valueOf(ConfigManager.getInstance().isSendHeartBeat());
        } else if ("lic_PROJECTNAME".equalsIgnoreCase(name)) {
            // the project a licence is made out to: there is never a licence
            return "";
        }
        return null;
    }
}
