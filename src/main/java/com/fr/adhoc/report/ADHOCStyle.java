package com.fr.adhoc.report;

import com.fr.json.JSONTransform;

/**
 * Marker for report styles that convert to and from JSON.
 */
public abstract interface ADHOCStyle
  extends JSONTransform
{}
