/*
 * Pairs a key string with a flag that XMLEncryptUtils reads to choose whether to encrypt when
 * writing and whether unmarked content is passed through when reading; toString returns the key
 * itself.
 */
package com.fr.base.io;

import com.fr.general.ComparatorUtils;

public class XMLEncryptKey {
    private String  key;
    private boolean isMatchedInlic;

    public XMLEncryptKey(String key, boolean isMatchedInlic) {
        this.key = key;
        this.isMatchedInlic = isMatchedInlic;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isMatchedInlic() {
        return isMatchedInlic;
    }

    public void setMatchedInlic(boolean isMatchedInlic) {
        this.isMatchedInlic = isMatchedInlic;
    }

    public String toString() {
        return key;
    }

    public boolean equals(Object obj) {
        return ComparatorUtils.equals(key, obj);
    }
}
