package com.fr.stable.fun;

/**
 * An extension (extra.xml) that sends the server's e-mails in its own way.
 */
public interface EmailProvider {
}
