package com.fr.stable.fun;

/**
 * An extension (extra.xml) that collects request parameters in its own way.
 */
public interface RequestParameterCollector {
}
