package com.fr.web.core.action2;

import java.util.UUID;

/**
 * Makes the ids under which attachments are kept.
 */
public class WebAttachmentIDCreator {

    /**
     * A fresh random UUID string (36 characters with hyphens) on each call.
     */
    public String createID() {
        return UUID.randomUUID().toString();
    }
}
