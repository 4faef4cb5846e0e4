/*
 * Tree-aware writer that, once enable() is called, renders tree cells with no hidden rows or
 * columns through a new, enabled HTMLStreamWriter on the same PrintWriter. Every other case takes
 * the TreeHTMLWriter path, which records tags and then hides them.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.HashSet;

public class TreeHTMLStreamWriter extends TreeHTMLWriter {

	private PrintWriter writer;
	
	/**
	 * Starts false, so streaming stays off until enable() is called.
	 */
	private boolean isOn;
	
	public PrintWriter getWriter() {
		return writer;
	}
	
	public TreeHTMLStreamWriter(PrintWriter writer) {
		this.writer = writer;
	}
	
	public void enable() {
		this.isOn = true;
	}
	
	/**
	 * True only when enabled and ch is a TreeCellWriter whose row and column sets are both null or
	 * empty; any folded row or column needs the tag-recording path instead.
	 */
	private boolean shouldBeStream(CellHtmlWriter ch) {
		if (!isOn) {
			return false;
		}
		if (ch instanceof TreeCellWriter) {
			HashSet tree_dn_rowIndex = ((TreeCellWriter) ch).tree_dn_rowIndex;
			HashSet tree_dn_columnIndex = ((TreeCellWriter) ch).tree_dn_columnIndex;
			return isEmpty(tree_dn_rowIndex) && isEmpty(tree_dn_columnIndex);
		}
		return false;
	}
		
	private boolean isEmpty(HashSet set) {
		return set == null || set.isEmpty();
	}
	
	protected Tag _clipReport2Html(WebReportCase wrc, Rectangle clip, int pageIndex, CellHtmlWriter ch,
	                                         Repository repository, boolean compactRow, boolean muti_table) {
		//如果在输出树单元格, 且树单元格没有需要隐藏的行列, 则使用快速输出
		if (shouldBeStream(ch)) {
			HTMLStreamWriter streamWriter = new HTMLStreamWriter(writer);
			streamWriter.enable();
			// Both trailing flags are passed as false here, so muti_table is not forwarded on the
			// streamed path.
			return streamWriter.clipReport2Html(wrc, clip, pageIndex, ch, repository, compactRow, false, false);
		} else {
			return superClipReport2Html(wrc, clip, pageIndex, ch, repository, compactRow, muti_table);
		}
	}
}
