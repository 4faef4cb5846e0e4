package com.fr.report.block;

/**
 * A calculated part of a free-layout (poly) sheet.
 */
public interface ResultBlock extends Block {
}
