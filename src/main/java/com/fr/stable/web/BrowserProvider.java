/*
 * Declares per-browser answers that shape page output: mostly parameterless boolean flags on
 * layout, borders, hidden rows, image transparency and drawing features, plus the browser name and
 * an installer URL string. Only justDealWithTheHiddenRowsOfTail takes an argument, and the
 * interface gives no defaults, so each implementation must answer every question.
 */
package com.fr.stable.web;

/**
 * 因浏览器带来的区别差异的接口.
 *
 */
public interface BrowserProvider {

	/**
	 * 获得页面上的browser名字，注意，这个名字是页面解析URL后得到的，只是表面上的，不能当作真实的浏览器.
	 */
	String getBrowser();

	/**
	 * Returned as a plain String, so the interface itself does not check that it is a well-formed
	 * URL.
	 */
	String getFlashPlayerInstallerURL();

	/**
	 * 是否是IE浏览器.
	 */
	boolean isIE();
	/**
	 * 是否是FireFox浏览器.
	 */
	boolean isFireFox();

	/**
	 * 是否是要求转换到quirks模式.
	 */
	boolean isQuirksModel();
	
	/**
	 * 是否是应该把东西包在CENTER中
	 */
	boolean shouldWrapCenter();
	
	/**
	 * 对于ZoomCSS需要设定其position absolute比例尺问题.
	 */
	boolean shouldRelativePosition4ZoomCSS();
	
	/**
	 * 是否应该考虑把VML写出去.
	 */
	boolean shouldConsiderVML();

	/**
	 * 是否支持Canvas画图.
	 */
	boolean supportCanvas();
	
	/**
	 * 调整大小的功能是否应该包含在代码中.
	 */
	boolean shouldWriteResizableFeature();
	
	/**
	 * 是否支持盒模型.
	 */
	boolean supportBoxModel();

	
	/**
	 * 是否应该考虑跨几行的单元格的超大情况.
	 */
	boolean shouldConsiderHeavyTD();
	
	/**
	 * 对于表格最后一列右边框丢失做些工作
	 */
	boolean shouldDoSomeStuff4MissingRightBorderOfTable();
	
	/**
	 * 是否应该考虑L型以横竖画的线Border
	 */
	boolean shouldConsiderLineBorder();
	
	/**
	 * 把所有尾部隐藏的行隐藏掉.
	 */
	boolean justDealWithTheHiddenRowsOfTail(boolean iterateFirstRow);
	
	/**
	 * 每一行前面是否应该增加隐藏的行.
	 */
	boolean shouldAddHiddenTr();
	
	/**
	 * 是否应该根据边框调整画笔的宽度.
	 */
	boolean shouldModifyWidth4PainterAccordingToBorderWidth();
	
	/**
	 * 是否支持gif和png透明。
	 * IE6不支持PNG透明，可用flash和gif透明替代。
	 * ie7，8，9仅支持gif透明。
	 * 此方法可能会对ee产生影响
	 * 如果产生影响应该在具体类中重写
	 * 
	 * @return	true表示支持
	 */
	boolean supportTransparentImage();
	
	boolean isMobile();
	
	boolean isUseTDWidthInTable();
	
	/**
	 * 是否处理图片模糊
	 * IE8 图片在放大后会变得模糊,所以需要用滤镜处理一下这种状况
	 */
	boolean isNoBlurInImage();
	
	boolean  needAdjustLineHeight();
	
	boolean countHiddenItemForSpan();
	
	boolean skipEmptyPart();
	
	boolean addHiddenTRAhead();
	
	/**
	 * 是否根据下边框宽度来修正当前行的高度
	 */
	boolean fixRowByBorder();
	
	/**
	 * 是否根据下边框宽度来修正冻结行列的偏移量
	 */
	boolean fixFrozenOffsetByBorder();
}
