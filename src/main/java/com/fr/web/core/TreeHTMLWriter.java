/*
 * Renders a report clip to an HTML table, then hides the rows and columns that a tree cell has
 * folded. clipReport2Html sizes trs and tds to the clip and sets isFrozen, so the tr and td hooks
 * record tags only during that call. It then styles the recorded tags for the TreeCellWriter's
 * index sets and stores the summed hidden pixels as CSS on the table.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 扩展HTMLWriter使其能处理树单元格中, 被隐藏的行列
 */
public class TreeHTMLWriter  extends HTMLWriter{
	
	private Tag[] trs;
	/**
	 * Indexed [row - clip.y][column - clip.x]; trs uses the same row offset.
	 */
	private Tag[][] tds;
	/**
	 * True only during clipReport2Html, so hook calls at any other time store nothing.
	 */
	private boolean isFrozen = false;
	public static String HIDDEN_WIDTH_TAG = "hiddenWidth";
	public static String HIDDEN_HEIGHT_TAG = "hiddenHeight";
	private static TreeHTMLWriter treeHtmlWriter = new TreeHTMLWriter();
	
	/**
	 * 构造方法
	 */
	protected TreeHTMLWriter() {
	}
	
	/**
	 * Returns a new instance on each call, so the per-render arrays are not shared between
	 * callers.
	 */
	public static HTMLWriter getInstance() {
		return new TreeHTMLWriter();
	}
	
	/**
	 * 处理报表和模板可见区域映射, 生成对应的HTML标签. 
	 * @param wrc 报表
	 * @param clip 输出到html的可见区域
	 * @param pageIndex 报表页序号
	 * @param ch 输出html的html生成器
	 * @param repository 装载data的容器
	 * @param compactRow x
	 * @param clip_insideHorizontalCenter 是否使用内凹功能
	 */
	protected Tag clipReport2Html(WebReportCase wrc, Rectangle clip, int pageIndex, CellHtmlWriter ch,
			                                   Repository repository, boolean compactRow, boolean clip_insideHorizontalCenter, boolean muti_table) {
		isFrozen = true;
		try {
			trs = new Tag[clip.height];
			tds = new Tag[clip.height][clip.width];
			Tag table = _clipReport2Html(wrc, clip, pageIndex, ch, repository, compactRow, muti_table);
            int hiddenHeight = 0;
            int hiddenWidth = 0;
            // In IE, cells of hidden rows are hidden as well, and the table width is reduced.
            boolean isIE = repository.getBrowser().isIE();
            if(ch instanceof TreeCellWriter){
            	HashSet tree_dn_rowIndex = ((TreeCellWriter)ch).tree_dn_rowIndex;
            	HashSet tree_dn_columnIndex = ((TreeCellWriter)ch).tree_dn_columnIndex;
                if(tree_dn_rowIndex != null && !tree_dn_rowIndex.isEmpty()){
                	hiddenHeight = dealWithHiddenRows(wrc, clip, tree_dn_rowIndex, tree_dn_columnIndex, isIE);
                }
                ((TreeCellWriter)ch).clearTreeInfo();
                if(tree_dn_columnIndex != null && !tree_dn_columnIndex.isEmpty()){
                	hiddenWidth = dealWithHiddenCols(wrc, clip, tree_dn_columnIndex);
                }
            }
            // Both values are always written, as 0 when nothing is hidden.
            table.css(HIDDEN_HEIGHT_TAG, hiddenHeight + "");
            table.css(HIDDEN_WIDTH_TAG, hiddenWidth + "");
            if(isIE){
            	String width = table.getCss("width");
            	// Expects a width such as "500px"; with hiddenWidth 120 it becomes "380px".
            	int px = Integer.parseInt(width.substring(0,width.indexOf("px")));
            	table.css("width", px - hiddenWidth+ "px");
            }
			return table;
		} finally {
			isFrozen = false;
			clearTreeInfo();
		}
	}
	
	/**
	 * Sets each recorded tr of a row in tree_dn_rowIndex to class tntr and display none, shifting
	 * absolute rows by clip.y, and returns the sum of their pixel heights. A zero-height or
	 * unrecorded row is not restyled but is still counted, e.g. rows of 20 and 0 px give 20.
	 */
	private int dealWithHiddenRows(WebReportCase wrc, Rectangle clip, HashSet tree_dn_rowIndex, HashSet tree_dn_columnIndex, boolean showGrid){
		int hiddenHeight = 0;
      	for(Iterator iter = tree_dn_rowIndex.iterator();iter.hasNext();){
      		int row = ((Integer)iter.next()).intValue();
      		if(trs != null && trs[row - clip.y] != null && wrc.getRowPixHeight(row) > 0){
      			   trs[row - clip.y].cls("tntr").css("display", "none");
      			   if(showGrid){
         		      Tag[] inners = tds[row - clip.y];
         		      if(inners != null){
         		    	  for(int i = 0; i < inners.length; i++){
         		    		  // Cells in zero-width columns or in columns listed in the column set
         		    		  // are left to dealWithHiddenCols.
         		    		  if(inners[i] != null && wrc.getColumnPixWidth(i+clip.x) != 0 && (tree_dn_columnIndex == null || !tree_dn_columnIndex.contains(new Integer(i+clip.x)))){
         		    			   inners[i].cls("tntd").css("display", "none").attr("tdcol", "" + (i + clip.x));
         		    		  }
         		    	  }
         		      }
      			  }
      		}
      		hiddenHeight = hiddenHeight + wrc.getRowPixHeight(row);
      	}
      	return hiddenHeight;
	}
	
	/**
	 * For each column in tree_dn_columnIndex with positive width, hides its recorded cell in every
	 * clip row of positive height, setting tntd, tdcol and realhd. Returns the sum of the widths
	 * of all listed columns. Example: column 7 with clip.x 5 uses array offset 2.
	 */
	private int dealWithHiddenCols(WebReportCase wrc, Rectangle clip, HashSet tree_dn_columnIndex){
		int hiddenWidth = 0;
		for(Iterator iter = tree_dn_columnIndex.iterator();iter.hasNext();){
	  		int column = ((Integer)iter.next()).intValue();
	  		if(wrc.getColumnPixWidth(column) > 0){
	  			  for(int i = 0; i < tds.length; i++){
	  				  if(tds[i] != null && tds[i][column - clip.x] != null && wrc.getRowPixHeight(i + clip.y) > 0){
	  				      tds[i][column - clip.x].cls("tntd").css("display", "none").attr("tdcol",""+column).attr("realhd", "true");
	  				  }
	  			  }
	  		} 
	  		hiddenWidth = hiddenWidth + wrc.getColumnPixWidth(column);
  	    }
		return hiddenWidth;
    }
	
	protected Tag _clipReport2Html(WebReportCase wrc, Rectangle clip, int pageIndex, CellHtmlWriter ch,
			                                   Repository repository, boolean compactRow, boolean muti_table) {
		return superClipReport2Html(wrc, clip, pageIndex, ch, repository, compactRow, muti_table);
	}
	
	/**
	 * Calls HTMLWriter's version directly, so this class's setup is not run again; the
	 * inside-centre flag is always false.
	 */
	protected Tag superClipReport2Html(WebReportCase wrc, Rectangle clip, int pageIndex, CellHtmlWriter ch,
					                                   Repository repository, boolean compactRow, boolean muti_table){
		return super.clipReport2Html(wrc, clip, pageIndex, ch, repository, compactRow, false, muti_table);
	}
	
	/**
	 * 对输出的tr标签进行特殊的处理
	 * @param trTag tr标签
	 * @param rowIndex 行序号
	 */
	protected void dealWithTrTag(Tag trTag, int rowIndex) {
		// Stores at rowIndex without a range check, so rowIndex must be a clip-relative row below
		// clip.height.
		if (isFrozen) {
		    trs[rowIndex] = trTag;
		}
	}

	/**
	 * 对输出的td标签进行特殊的处理
	 * @param tdTag td标签
	 * @param clip 可见区域
	 * @param columnIndex 列序号
	 * @param rowIndex 行序号
	 */
	protected void dealWithTdTag(Tag tdTag, Rectangle clip, int columnIndex, int rowIndex) {
		if (isFrozen && (tds != null) && isValidColumnRow(clip, columnIndex, rowIndex)) {
			tds[rowIndex][columnIndex] = tdTag;
		}
	}

	private boolean isValidColumnRow(Rectangle clip, int column, int row) {
		return (row < clip.height) && (row >= 0) && (column < clip.width) && (column >= 0);
	}
	
	public void clearTreeInfo(){
		trs = null;
		tds = null;
	}
}
