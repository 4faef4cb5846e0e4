/*
 * Builds one JSON object with an entry for each map name known to MapXMLHelper, each entry holding
 * that map's MapAttr JSON; names without a MapAttr are left out.
 */
package com.fr.chart.chartglyph;

import com.fr.base.MapXMLHelper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 地图辅助类
 */
public class MapDataHelper {

    /**
     * 地图Json对象
     *
     * @return 返回地图Json对象
     */
    public static JSONObject toJSONObject() throws JSONException {

        JSONObject mdJO = new JSONObject();

        MapXMLHelper mxHelper = MapXMLHelper.getInstance();
        String[] allMapName = MapXMLHelper.mapAllNames();
        for (int i = 0, len = allMapName.length; i < len; i++) {

            String name = allMapName[i];
            MapAttr map = (MapAttr) mxHelper.getMapAttr(name);

            if (map != null) {
                // The map name also serves as the unit name that keys the color selector cache.
                mdJO.put(name, map.toJSONObject(name));
            }
        }

        return mdJO;
    }


}
