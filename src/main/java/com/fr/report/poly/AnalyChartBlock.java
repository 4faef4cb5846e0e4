package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * A calculated chart block of the analysis (view) mode: written as a div placed absolutely at the
 * block's bounds, holding the chart's settings for the browser.
 */
public class AnalyChartBlock extends ResultChartBlock implements AnalyPolyBlock {

    public AnalyChartBlock() {
    }

    public AnalyChartBlock(BaseChartPainter chartPainter) {
        super(chartPainter);
    }

    public void writeHtml(Tag tag, HTMLWriter hw, CellHtmlWriter writer, int imgFlag, Repository repository) {
        // All placement is in pixels at the repository's resolution.
        int res = repository.getResolution();
        UnitRectangle b = getBounds();
        // The effective size, not the bounds' size, sets both the div and the chart config, so the
        // chart fills the div.
        int w = getEffectiveWidth().toPixI(res);
        int h = getEffectiveHeight().toPixI(res);
        // Absolute placement at the block's bounds, relative to the nearest positioned ancestor.
        Tag div = new Tag("div").attr("blockName", blockName).cls("fr_ploy_block fr_chart_block")
                .css("position", "absolute").css("left", b.x.toPixI(res) + "px").css("top", b.y.toPixI(res) + "px")
                .css("width", w + "px").css("height", h + "px");
        BaseChartPainter painter = getChartPainter();
        if (painter != null) {
            try {
                div.attr("chartattr", painter.createJSONConfig(repository, w, h).toString());
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        tag.sub(div);
    }
}
