package com.fr.stable.web;

/**
 * Creates weblets for a module; modules hand theirs on through webletCreator4Register.
 */
public interface WebletCreator {
}
