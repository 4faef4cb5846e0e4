/*
 * Writes the linked charts of one chart painter as JSON. It first refreshes a painter already
 * cached in ChartWebSource for the session with the new one. Then, for each chart glyph whose key
 * is already registered for the session, it builds the glyph's JSON map, stores that map back into
 * ChartWebSource, and collects its id, chartAttr and actionModel. The result is printed as one
 * object holding relateChartList.
 */
package com.fr.web.core.action2;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public abstract class RelateChartWriter{

    /**
     * @param res response
     * @param sessionmap session
     * @param paint chart painter
     * @throws JSONException json
     * @throws IOException IO
     */
    protected void writeRelateCharts(HttpServletResponse res,
                                     Repository sessionmap, BaseChartPainter paint
    ) throws JSONException, IOException {
        // A null painter writes nothing, and the response is left untouched.
        if (paint == null) {
            return;
        }
        // The cached painter is stored under the "ChartPainter__" prefix followed by the painter's
        // ID.
        if (ChartWebSource.containsChartSource(sessionmap
                .getSessionID(), "ChartPainter__" + paint.getID())) {
            BaseChartPainter chartPainter = ChartWebSource
                    .getChartPainter(sessionmap.getSessionID(), "ChartPainter__"
                            + paint.getID());
            if (chartPainter instanceof BaseChartPainter) {
                ((BaseChartPainter) chartPainter).refreshWithNewPaint(paint);
            }

        }
        List chartOptionList = new ArrayList();
        // Glyphs that are not BaseChartGlyph are skipped, but their index still counts, so each
        // key stays tied to the glyph's position.
        for (int i = 0; i < paint.getGlyphCount(); i++) {
            if (!(paint.getGlyph(i) instanceof BaseChartGlyph)) {
                continue;
            }
            BaseChartGlyph tempBaseChartGlyph = (BaseChartGlyph) paint
                    .getGlyph(i);
            // For a painter with ID p1, the glyph at index 2 has the key p1__index__2.
            String key = paint.getID() + "__index__" + i;
            // Only glyphs already registered under their key are written; all others are left out
            // of the list.
            if (ChartWebSource.containsChartSource(sessionmap
                    .getSessionID(), key)) {
                JSONObject jo_detail = new JSONObject();
                jo_detail.put("id", key);
                Map jsonMap = tempBaseChartGlyph.toJSONMap(paint
                        .getWidgetDependenced(), paint.getWidth(), paint
                        .getHeight(), sessionmap, paint.getSheetIndex());
                jo_detail.put("chartAttr", jsonMap.get("chartAttr"));
                jo_detail.put("actionModel", jsonMap.get("actionModel"));

                // Replaces the stored source for this key with the freshly computed map.
                ChartWebSource.putChartSource(sessionmap.getSessionID(), key,
                        jsonMap);
                chartOptionList.add(jo_detail);
            }
        }
        JSONObject rltChartOption = new JSONObject();
        // When no glyph matches, the list is empty and an empty relateChartList is still written.
        rltChartOption.put("relateChartList", chartOptionList.toArray());

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(rltChartOption);
        pw.flush();
        pw.close();
    }
}
