package com.fr.main.workbook;

/**
 * A calculated book shown inside a form.
 */
public interface FormWorkBook extends ResultWorkBook {
}
