package com.fr.stable.fun;

/**
 * An extension (extra.xml) that changes cell values when printing.
 */
public interface PrintCellValueProvider {
}
