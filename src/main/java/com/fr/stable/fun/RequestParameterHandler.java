package com.fr.stable.fun;

/**
 * An extension (extra.xml) that handles request parameters in its own way.
 */
public interface RequestParameterHandler {
}
