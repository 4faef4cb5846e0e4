package com.fr.data.dao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered set of classes naming the members of a relation; one shared instance per class list.
 */
public class ClassArrayKey {

    /**
     * Shared instances keyed by the list of classes; every access holds the lock on this map.
     */
    private static final Map INSTANCES = new HashMap();

    private final Class[] classes;

    private ClassArrayKey(Class[] classes) {
        this.classes = classes;
    }

    public static ClassArrayKey getInstance(Class[] classes) {
        // The clone keeps later changes to the caller's array out of the map key, since
        // Arrays.asList wraps the array it is given.
        List key = Arrays.asList((Object[]) classes.clone());
        synchronized (INSTANCES) {
            ClassArrayKey instance = (ClassArrayKey) INSTANCES.get(key);
            if (instance == null) {
                // A second copy keeps the instance's array apart from the key list.
                instance = new ClassArrayKey((Class[]) classes.clone());
                INSTANCES.put(key, instance);
            }
            return instance;
        }
    }

    int size() {
        return classes.length;
    }

    Class getClass(int index) {
        return classes[index];
    }

    /**
     * The position of a class: the class itself first, else one with the same simple name
     * (ignoring case); -1 when absent.
     */
    int indexOf(Class clazz) {
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == clazz) {
                return i;
            }
        }
        // A null class never matches by name, so it gives -1.
        return clazz == null ? -1 : indexOf(DAOUtils.getClassNameWithOutPath(clazz));
    }

    /**
     * The position of the class with this name without package (or this simple name), ignoring
     * case; -1 when absent.
     */
    int indexOf(String simpleName) {
        for (int i = 0; i < classes.length; i++) {
            // The first match in array order wins, so two classes with the same simple name always
            // give the lower index.
            if (DAOUtils.getClassNameWithOutPath(classes[i]).equalsIgnoreCase(simpleName)
                    || classes[i].getSimpleName().equalsIgnoreCase(simpleName)) {
                return i;
            }
        }
        return -1;
    }

    public boolean equals(Object obj) {
        // Arrays.equals compares the classes by identity, in order; [A, B] and [B, A] are
        // different keys.
        return obj instanceof ClassArrayKey && Arrays.equals(classes, ((ClassArrayKey) obj).classes);
    }

    public int hashCode() {
        return Arrays.hashCode(classes);
    }

    public String toString() {
        return Arrays.toString(classes);
    }
}
