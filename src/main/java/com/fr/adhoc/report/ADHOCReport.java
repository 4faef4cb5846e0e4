package com.fr.adhoc.report;

import com.fr.json.JSONTransform;
import com.fr.main.impl.WorkBook;

/**
 * A report built from JSON configuration that can render itself as a workbook.
 */
public abstract interface ADHOCReport
  extends JSONTransform
{
  public abstract WorkBook createWorkBook();
}
