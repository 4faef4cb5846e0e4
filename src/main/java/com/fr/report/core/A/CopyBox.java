package com.fr.report.core.A;

/**
 * One box (copy) of a template cell in a box set BoxSet (the name its callers use); the modes give it
 * their members (e.g. the analysis box keeps its index in the set).
 */
public interface CopyBox {
}
