package com.fr.main.workbook;

/**
 * A calculated book in analysis (view) mode.
 */
public interface AnalyWorkBook extends ResultWorkBook {
}
