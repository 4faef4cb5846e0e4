package com.fr.stable.core;

/**
 * A random id; randomUUID() gives java.util.UUID's random (version 4) id.
 */
public class UUID {

    private final java.util.UUID id;

    private UUID(java.util.UUID id) {
        this.id = id;
    }

    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    /**
     * Equal only to another of these wrapping an equal id, never to a java.util.UUID.
     */
    public boolean equals(Object o) {
        return o instanceof UUID && id.equals(((UUID) o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    /**
     * The standard 36-character hyphenated form.
     */
    public String toString() {
        return id.toString();
    }
}
