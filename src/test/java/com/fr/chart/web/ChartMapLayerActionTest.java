package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.chart.MapChartPaintTest;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * map_layerto behind the licence gate: the map's image and the outline of each area.
 */
public class ChartMapLayerActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mapImageAndAreaPaths() throws Exception {
        File env = folder.newFolder("env");
        // The same map as the map chart test: a 200 x 100 image with two areas.
        MapChartPaintTest.writeSampleMap(env);
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));

        Map<String, String> params = new HashMap<String, String>();
        params.put("mapName", "Sample");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // No session id is passed. The answer depends on the mapName parameter alone.
        new ChartMapLayerAction().actionCMD(ChartPopIframeActionTest.request(params), ChartPopIframeActionTest.response(body), null);
        JSONObject jo = new JSONObject(body.toString("UTF-8"));
        assertEquals("Sample", jo.getString("mapName"));
        JSONObject image = jo.getJSONArray("imageBounds").getJSONObject(0);
        // The image's own size, not a chart size.
        assertEquals(200, image.getInt("mapWidth"));
        assertEquals(100, image.getInt("mapHeight"));
        assertTrue(image.getString("onsrc").startsWith("data:image/png;base64,"));
        JSONArray paths = jo.getJSONArray("pathMap");
        assertEquals(2, paths.length());
        for (int i = 0; i < paths.length(); i++) {
            JSONObject area = paths.getJSONObject(i);
            // Both areas were written as MapShapeValue.AREA, and the answer reports each as 1.
            assertEquals(1, area.getInt("markType"));
            assertTrue(area.getString("path").length() > 0);
        }
    }

    @Test
    public void unknownMapAnswersNothing() throws Exception {
        File env = folder.newFolder("env2");
        // An empty Env with no resources/map.xml, so no map named "None" exists.
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
        Map<String, String> params = new HashMap<String, String>();
        params.put("mapName", "None");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new ChartMapLayerAction().actionCMD(ChartPopIframeActionTest.request(params), ChartPopIframeActionTest.response(body), null);
        // Nothing is written at all: the body is empty, not an error JSON.
        assertEquals("", body.toString("UTF-8"));
    }
}
