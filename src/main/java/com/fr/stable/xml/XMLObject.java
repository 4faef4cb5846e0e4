package com.fr.stable.xml;

/**
 * A reader that carries an object: subclasses read into obj, callers take it back with getObject().
 */
public abstract class XMLObject implements XMLReadable {
    /**
     * Protected so that subclasses can replace the object, not only fill it.
     */
    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }
}
