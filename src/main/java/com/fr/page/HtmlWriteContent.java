/*
 * Callback a page uses to put its content into an HTML tag; chart pages pass their painter and
 * pixel size through writeChartContent.
 */
package com.fr.page;

import com.fr.base.chart.BaseChartPainter;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Dimension;

public interface HtmlWriteContent {
    /**
     * 自定义HTML打印, 将页面内容写入html元素中
     *
     * @param wrap    元素
     * @param pageProvider 页面内容
     */
    public void writeContent(Tag wrap, ClippedPageProvider pageProvider, Repository resource);

    public void writeChartContent(Tag wrap, BaseChartPainter chartPainter, ClippedPageProvider pageProvider, Dimension d);
}
