package com.fr.form.ui;

import java.util.Map;

/**
 * A widget whose items depend on other widgets: widget name to the parameter it fills.
 */
public interface DependProvider {

    Map getDependenceMap();
}
