package com.fr.stable.web;

/**
 * A session that a weblet opens for a client: the server keeps it under its id until it is released.
 */
public interface SessionProvider {

    /**
     * The id the client names this session by.
     */
    String getSessionID();

    /**
     * Marks the session as used now, so it does not time out.
     */
    void updateTime();

    /**
     * Lets go of what the session holds; called when it is dropped.
     */
    void release();
}
