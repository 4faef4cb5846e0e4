/*
 * Creates the clipped page for a chart result block, using the region, offsets and position held
 * by the inherited page generator.
 */
package com.fr.report.poly;

import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.HashMap;

public class PolyChartBlockPageGenerator extends PolyBlockPageGenerator {

    public PolyChartBlockPageGenerator(ResultReport report, UnitRectangle intersect, PaperSettingProvider distiller, UNIT offsetX, UNIT offsetY, int x, int y) {
        super(report, intersect, distiller, offsetX, offsetY, x, y);
    }

    public ClippedPageProvider generatePage(ResultChartBlock resB) {
        HashMap paraMap = new HashMap();
        paraMap.put("0", ResultChartBlock.class);
        paraMap.put("2", UNIT.class);
        paraMap.put("3", UNIT.class);
        // The page object is created by StableFactory under the ClippedChartPage key. paraMap
        // pairs argument positions 0, 2 and 3 with the classes ResultChartBlock and UNIT, and x
        // and y are passed boxed as Integer through their decimal text.
        return (ClippedPageProvider) StableFactory.createNewObject("ClippedChartPage", new Object[]{resB, intersect, offsetX, offsetY, Integer.valueOf(String.valueOf(x)), Integer.valueOf(String.valueOf(y))}, paraMap);
    }
}
