/*
 * Extends HTMLWriter so that, once enable is called, table HTML is streamed to a PrintWriter while
 * the tree is built. createTableTag writes the table's opening tag, its first child and an opening
 * tbody. writeNewLine repeatedly flushes finished rows. clipReport2Html writes the rows left in
 * its second child, then closes tbody and the table. Before enable, no output is written.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.List;

public class HTMLStreamWriter extends HTMLWriter {
	private PrintWriter writer;
	private boolean isOn = false;
	
	public HTMLStreamWriter(PrintWriter writer) {
		this.writer = writer;
	}
	
	public void enable(){
		isOn = true;
	}
	
	@Override
	protected Tag writeNewLine(WebReportCase rc, Rectangle areaBounds, Repository repo, Tag resTag, Tag rowTag, boolean[][] consumedCell, int[] columnSize, int r, int c, CellHtmlWriter cellHtmlWriter) {
	  Tag ret = super.writeNewLine(rc, areaBounds, repo, resTag, rowTag, consumedCell, columnSize, r, c, cellHtmlWriter);
	  if(isOn) {
		  tryFlushIfNeed(resTag);
	  }
	  return ret;
	}

	private void tryFlushIfNeed(Tag resTag) {
		List subs = resTag.getSubHtmlList();
		// Flushes only once there are more than two children: for example, with four children,
		// three are written and only the last one stays in the list.
		if(subs.size() > 2) {
			// 最后一个Tag不能写入,因为后面还有内容
			for(int i = 0; i < subs.size() - 1; i++) {
				Object sub = subs.get(i);
				((Tag)sub).writeHtml(writer);
			}
			Tag lastSub = (Tag)subs.get(subs.size() - 1);
			subs.clear();
			subs.add(lastSub);
		}
	}
	
	@Override
	protected Tag createTableTag(CellHtmlWriter cellHtmlWriter, WebReportCase rc, Rectangle areaBounds, Repository repo) {
		Tag resTag = super.createTableTag(cellHtmlWriter, rc, areaBounds, repo);
		if(isOn) {
			resTag.writeBegin(writer);
			List subs = resTag.getSubHtmlList();
			// The first child is written ahead of tbody.
			Tag tag = (Tag)subs.get(0);
			tag.writeHtml(writer);
			writer.write("<tbody>");
		}
		
		return resTag;
	}
	
	@Override
	protected Tag clipReport2Html(WebReportCase rc, Rectangle areaBounds,
			int range, CellHtmlWriter cellHtmlWriter,
			Repository repo, boolean selectable,
			boolean needPrepareCellSize) {
		Tag rtag = super.clipReport2Html(rc, areaBounds, range, cellHtmlWriter, repo, selectable, needPrepareCellSize);
		if(isOn) {
			// Expects the rows still unwritten to sit in the second child of the result.
			Tag atag = (Tag)rtag.getSubHtmlList().get(1);
			List alist = atag.getSubHtmlList();
			if(alist != null) {
				for(int ii = 0; ii < alist.size(); ii++) {
					((Tag)alist.get(ii)).writeHtml(writer);
				}
			}
			writer.write("</tbody>");
			rtag.writeEnd(writer);
		}
		return rtag;
	}	
}
