package com.fr.stable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of actors by panel type.
 */
public class ActorFactory {

    private static final Map<String, Actor> ACTORS = new ConcurrentHashMap<String, Actor>();

    public static void registerActor(String type, Actor actor) {
        // A second registration of a type replaces the first. A null type or actor throws, because
        // ConcurrentHashMap does not take nulls.
        ACTORS.put(type, actor);
    }

    /** The actor registered for the type, or null. */
    public static Actor getActor(String type) {
        // A null type gives null instead of the map's NullPointerException.
        return type == null ? null : ACTORS.get(type);
    }
}
