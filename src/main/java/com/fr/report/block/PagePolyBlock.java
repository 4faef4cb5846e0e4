package com.fr.report.block;

/**
 * A calculated block of a poly sheet shown page by page.
 */
public interface PagePolyBlock extends ResultBlock {
}
