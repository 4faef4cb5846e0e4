package com.fr.stable.script;

/**
 * Base of the name spaces that only answer variables.
 */
public abstract class AbstractNameSpace implements NameSpace {
}
