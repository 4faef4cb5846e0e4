/*
 * Holds stock chart data as parallel arrays: category labels plus open, high, low, close and
 * volume values, all set together by initsData. Index lookups read straight from these arrays.
 * Count methods treat a null array as empty. dealPresent rebuilds the category display strings
 * through a Present and a Calculator.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.StockData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

/**
 * 股票图表数据
 */
public class StockChartData extends TopChartData implements StockData {

	// 类别名
	private Object[] cate;

	// 开盘序列
	private Object[] openValue;

	// 最高序列
	private Object[] highValue;

	// 低序列
	private Object[] lowValue;

	/**
	 * Close values, indexed like cate.
	 */
	private Object[] closeValue;

	/**
	 * Volume values, indexed like cate.
	 */
	private Object[] volumnValue;

	public StockChartData() {
	}

	public StockChartData(Object[] cate, Object[] open, Object[] high, Object[] low, Object[] close, Object[] volumn) {
		initsData(cate, open, high, low, close, volumn);
	}

	/**
	 * 初始化数据.
	 */
	public void initsData(Object[] cate, Object[] open, Object[] high, Object[] low, Object[] close, Object[] volumn) {
		// The arrays are stored as given rather than copied, so later changes the caller makes to
		// them show through here.
		this.cate = cate;
		this.openValue = open;
		this.highValue = high;
		this.lowValue = low;
		this.closeValue = close;
		this.volumnValue = volumn;
	}

	/**
	 * 获得类别标签.
	 */
	public Object getCategoryOriginalLabel(int index) {
		// A null array or an index at or above the length gives null; only the upper bound is
		// checked.
		if (cate == null || index >= cate.length) {
			return null;
		}
		return cate[index];
	}

	/**
	 * 返回类别标签个数
	 */
	public int getCategoryLabelCount() {
		return cate == null ? 0 : cate.length;
	}

	/**
	 * 返回C序列.
	 */
	public Number getCloseValue(int index) {
		return getObjectNumber(index, closeValue);
	}

	/**
	 * 返回H序列.
	 */
	public Number getHighValue(int index) {
		return getObjectNumber(index, highValue);
	}

	/**
	 * 返回L序列.
	 */
	public Number getLowValue(int index) {
		return getObjectNumber(index, lowValue);
	}

	/**
	 * 返回O序列.
	 */
	public Number getOpenValue(int index) {
		return getObjectNumber(index, openValue);
	}

	/**
	 * 返回Volumn序列.
	 */
	public Number getVolumn(int index) {
		return getObjectNumber(index, volumnValue);
	}

	/**
	 * 收盘序列长度.
	 */
	public int getCloseCount() {
		// A null array counts as 0, so every count method can be read before initsData has run.
		return closeValue == null ? 0 : closeValue.length;
	}

	/**
	 * 返回高序列长度.
	 */
	public int getHighCount() {
		return highValue == null ? 0 : highValue.length;
	}

	/**
	 * 返回低序列长度.
	 */
	public int getLowCount() {
		return lowValue == null ? 0 : lowValue.length;
	}

	/**
	 * 返回开序列长度.
	 */
	public int getOpenCount() {
		return openValue == null ? 0 : openValue.length;
	}

	/**
	 * 返回Volumn序列长度.
	 */
	public int getVolumnCount() {
		return volumnValue == null ? 0 : volumnValue.length;
	}

	public void dealPresent(Present cp, Present sega, Calculator ca) {
		if (cp != null) {
			// Earlier category display strings are cleared first, so three labels yield exactly
			// three present strings; when cp is null nothing is cleared or rebuilt.
			clearCate();
			for (int i = 0; i < getCategoryLabelCount(); i++) {
				Object obj = cp.present(getCategoryOriginalLabel(i), ca);
				// The present result is stored as a String via Utils.objectToString.
				addCategoryPresent(Utils.objectToString(obj));
			}
		}
	}

	public void dealHugeData() {
	}

	public void dealDiscard(int cateDisCard, int sqaureDiscard, boolean yreverse, boolean xreverse, boolean xstringReverse,
							boolean clear) {
	}

}
