/*
 * Extends the read-write content action to stream a report sheet's table into a background div.
 * buildContent sizes the div from the report case, writes the outer tag and the div's opening, and
 * then has the table and float items emitted inside. writeContent handles sheets without frozen
 * rows or columns itself and passes frozen ones to the parent. getHtmlWriterInstance supplies an
 * HTMLStreamWriter, which buildContent enables before any output.
 */
package com.fr.web.core.action2;

import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.HTMLStreamWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;

import java.awt.Dimension;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * 续写一个能写表格的类
 */
public class ReportTableHtmlWriter extends ReadWriteContentAction {

    /**
     * 构造html内容,区分了冻结的写法
     * 写到tag里面去
     *
     * @param pw             带出页面的writer
     * @param request        请求
     * @param currentReport  当前报表
     * @param currentSheet   当前sheet
     * @param rep            上下文
     * @param htmlTagForScan 页面
     * @param writer         HTMLWriter
     * @param reportCase     当前报表case
     */
    @Override
    protected void buildContent(PrintWriter pw, HttpServletRequest request, ECReport currentReport,
                                int currentSheet, Repository rep, Tag htmlTagForScan, HTMLWriter writer, AbstractWebReportCase reportCase,
                                CellHtmlWriter cellWriter) {
        // Sizes are clamped to at least 1, so a report case with 0 or negative width or height
        // still gets a 1-pixel area for the background and float items.
        int availableWidth = Math.max(reportCase.getColWidth(), 1);
        int availableHeight = Math.max(reportCase.getRowHeight(), 1);
        // The stream writer is enabled before any table content is generated through it.
        if (writer instanceof HTMLStreamWriter) {
            // 开启容器
            ((HTMLStreamWriter) writer).enable();
        }
        Tag tag = new Tag("div");
        // 绘制背景
        if (ReportUtils.getReportSettings(currentReport).getBackground() != null) {
            BaseHTMLWriterUtils.writeBackground(tag, ReportUtils.getReportSettings(currentReport).getBackground(),
                    new Dimension(availableWidth, availableHeight), false, rep);
        }
        // 设置背景div的大小
        setBackgroundTagSize(tag, availableWidth, availableHeight);
        // 写入外层标签并把div加为其子标签
        htmlTagForScan.writeBegin(pw);
        // The div becomes a child only after the outer tag's opening is written, and its own
        // opening follows, so the table output lands inside the div.
        htmlTagForScan.sub(tag);

        tag.writeBegin(pw);
        // 这一步将表格相关的内容输出到div里
        generateTableTag(request, currentSheet, rep, writer, reportCase, cellWriter);
        // Float items are placed after the table, using the same clamped size.
        dealWithFloatItems(currentReport, rep, availableWidth, availableHeight, tag);
    }

    /**
     * 构造表格内容
     *
     * @param pw            writer
     * @param report        报表块
     * @param colStart      开始列
     * @param rowStart      行
     * @param rep           repository
     * @param evalTemplate  计算器
     * @param htmlTag       当前div
     * @param currentSheet  当前sheet号
     * @param cellWriter    单元格写入器
     */
    @Override
    protected void writeContent(PrintWriter pw, ECReport report, int colStart,
                                int rowStart, Repository rep, Calculator evalTemplate, Tag htmlTag, int currentSheet, CellHtmlWriter cellWriter) {
        // 未冻结时的写法
        if (getFrozenColumnRow(report) == null) {
            // writeUnfrozenContent depends on the div already having at least one child, which it
            // reads as the content container.
            writeUnfrozenContent(pw, rep, evalTemplate, htmlTag, cellWriter);
        } else {
            // 冻结时交给父类处理
            super.writeContent(pw, report, colStart, rowStart, rep, evalTemplate, htmlTag, currentSheet, cellWriter);
        }
    }

    private void writeUnfrozenContent(PrintWriter pw, Repository rep,
                                      Calculator calculator, Tag div, CellHtmlWriter cellHtmlWriter){
        // doElse and miscellaneous run before any output in this method, and the code below then
        // reads the div's first child.
        doElse(cellHtmlWriter, calculator);
        miscellaneous(div, rep);
        // 取出第一个子标签
        Tag rightFrozenContainerDiv = (Tag) div.getSubHtmlList().get(0);
        // 先输出其子标签，再结束该标签
        rightFrozenContainerDiv.writeAllSubTag(pw);
        rightFrozenContainerDiv.writeEnd(pw);
        // 删除指定元素
        div.getSubHtmlList().remove(rightFrozenContainerDiv);
        div.writeAllSubTag(pw);
        div.writeEnd(pw);
    }

    /**
     * 返回新的写入
     */
    @Override
    protected HTMLWriter getHtmlWriterInstance(PrintWriter writer) {
        // Each call makes a new stream writer around the given PrintWriter.
        return new HTMLStreamWriter(writer);
    }
}
