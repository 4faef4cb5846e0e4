/*
 * Hashtable that, on a miss, asks UserCache.cache to load the id and reads again, returning null
 * if loading throws.
 */
package com.fr.fs.cache;

import java.util.Hashtable;

class UserCacheMap extends Hashtable {

    public UserCacheMap(int size) {
        super(size);
    }

    public Object get(long id) {
        Object theA = super.get(id);
        if (theA == null) {
            try {
                UserCache.cache(id);
            } catch (Exception ex) {
                return null;
            }
            theA = super.get(id);
        }
        return theA;
    }
}
