/*
 * Orders filter items by their values through ComparatorUtils, and is reached through one shared
 * instance.
 */
package com.fr.web.core.action2;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * 按过滤项的值比较
 */
public class FilterSorts implements Comparator {

	private static final FilterSorts INSTANCE = new FilterSorts();
	
	private static class NullMarker {
		
		public String toString() {
			return "NULL";
		}
	}

	private FilterSorts() {}

	public static FilterSorts getInstance() {
		return INSTANCE;
	}

	public static final NullMarker NULL_VALUE = new NullMarker();

	public int compare(Object o1, Object o2) {
		if (o1 instanceof FilterItem && o2 instanceof FilterItem) {
			Object value1 = ((FilterItem) o1).getValue();
			// The NULL_VALUE marker is turned into a real null on either side, so marked items
			// compare like missing values.
			if (value1 == NULL_VALUE) {
				value1 = null;
			}
			Object value2 = ((FilterItem) o2).getValue();
			if (value2 == NULL_VALUE) {
				value2 = null;
			}
			return ComparatorUtils.compare(value1, value2);
		} else {
			// Any pair that is not two FilterItems counts as equal.
			return 0;
		}
	}
}
