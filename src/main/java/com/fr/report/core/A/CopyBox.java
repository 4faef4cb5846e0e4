package com.fr.report.core.A;

/**
 * One box (copy) of a template cell in a BoxSet; the modes give it
 * their members (e.g. the analysis box keeps its index in the set).
 */
public interface CopyBox {
}
