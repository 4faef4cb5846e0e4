/*
 * Serves the "map_layerto" command: given a map name, it replies with JSON holding the map's
 * picture and the outline path of each shape on it. The picture is encoded one way for IE and
 * another for other browsers. Shape paths are built from the map's shape values and cached per map
 * name in MapCacheAttr, so a later request reuses them. Polygon and picture shapes are traced by
 * ColorSelect4Shape, which has loaded the map image before any click point is resolved.
 */
package com.fr.chart.web;

import com.fr.base.Base64;
import com.fr.base.MapCacheAttr;
import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.chart.ColorSelect4Shape;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

/**
 * 提供关于图层的信息,路径数据 以及图形的分类 
 */
public class ChartMapLayerAction implements ActionCMD {
    /**
     * 半径
     */
    private static final double RSIZE = 5;

	/**
	 * 点选事件的实现
	 * 
	 * @param request
	 *            用户请求
	 * @param response
	 *            服务器响应
	 * @param sessionIDString
	 *            sessionID
	 * @throws Exception
	 */
	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response, String sessionIDString)
			throws Exception {

        JSONObject jo = new JSONObject();
 		// The parameter arrives CJK-encoded and is decoded before it is used as the lookup key and
 		// echoed in the reply.
 		String mapName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(
				request, "mapName"));
		MapAttr mapData = (MapAttr) MapXMLHelper.getInstance().getMapAttr(
				mapName);

		// An unknown map, or one without an image, ends the request without writing any response
		// body.
		if (mapData == null || mapData.getMapImage() == null) {
			return;
		}

		Image mapImage = mapData.getMapImage();
		// A new JPanel serves only as the ImageObserver for reading the size.
		int imageWidth = mapImage.getWidth(new JPanel());
		int imageHeight = mapImage.getHeight(new JPanel());

		MapCacheAttr.getInstance();
		ColorSelect4Shape colorSelect = new ColorSelect4Shape();
		// Reuses the cached selector for this map when one exists; a newly created selector is not
		// put into the cache by this method.
		if (MapCacheAttr.isContainsColorSelect(mapName)) {
			colorSelect = MapCacheAttr.getColorSelect(mapName);
		}
		// 确保图片已经载入
		if (!colorSelect.hasLoadedImage(mapImage)) {
			// The image must be loaded into the selector before dealShapePaths asks it for paths
			// at click points.
			colorSelect.makesureImage(mapImage);
		}
		JSONArray imgArr = new JSONArray();
		JSONObject imgJo = new JSONObject();
		
		imgJo.put("mapName", mapName);
		imgJo.put("mapWidth", imageWidth);
		imgJo.put("mapHeight", imageHeight);
		
		// IE receives the image through ChartBaseUtils.addImageAsEmb under "onie"; other browsers
		// get a PNG data URI under "onsrc".
		if (Browser.resolve(request).isIE()) {
			imgJo.put("onie", ChartBaseUtils.addImageAsEmb(mapImage));
		} else {
			imgJo.put("onsrc", "data:image/png;base64,"
					+ Base64.encode(mapImage, "png"));
		}
		imgArr.put(imgJo);

		jo.put("mapName", mapName);
		jo.put("imageBounds", imgArr);

		// 处理shape
		HashMap pathMap = dealShapePaths(mapName, mapData, colorSelect);
		// Shapes go out as an array of objects, each holding a key, a path and a markType.
		jo.put("pathMap", pathMap2JSONArray(pathMap, mapData));

        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(jo);
        writer.flush();
        writer.close();
	}

	
    /**
     * 
     * 把这些路径存放到一个HashMap中，以便从前台传递过来的点判断
     * @param mapData 
     * @param colorSelect 
     */
    private HashMap dealShapePaths(String mapName, MapAttr mapData, ColorSelect4Shape colorSelect) {
        // Shape names whose value is null are skipped, and a path already cached for this map and
        // name is reused without rebuilding it.
        HashMap pathMap = new HashMap();
        Iterator iterator = mapData.shapeValuesIterator();
        while (iterator.hasNext()) {
            MapShapeValue mapShapeValue = mapData.getShapeValue((String) iterator.next());
            if (mapShapeValue == null){
            	continue;
            }
            
            GeneralPath path = MapCacheAttr.getInstance().getShapeWithName(mapName, mapShapeValue.getName());
            
            if (path != null) {
                pathMap.put(mapShapeValue.getName(), path);
                continue;
            }
            
            Point[] shape = mapShapeValue.getShape();
            /**
             * 针对圆形走的逻辑路线
             */
            if(mapShapeValue.getMarkType() == 0){
            	// Mark type 0 is a circle of radius RSIZE around the first point: for the point
            	// (20,30) the arc's bounding box starts at x 15, y 25 and is 10 wide and 10 high,
            	// swept a full 360 degrees.
            	path = new GeneralPath();
            	// Moving to the centre first and appending the arc unconnected leaves the centre
            	// as a lone moveTo ahead of the circle outline.
            	path.moveTo((float)(shape[0].getX()), (float)(shape[0].getY()));
               	
            	Arc2D circle = 
            		new Arc2D.Double( shape[0].getX() - RSIZE, shape[0].getY() - RSIZE, 2 * RSIZE, 2 * RSIZE, 0, 360, Arc2D.OPEN);
                path.append(circle, false);
                pathMap.put(mapShapeValue.getName(), path);
                // Cached per map and shape name, so the next request takes the early reuse branch
                // above.
                MapCacheAttr.addShapes(mapName, mapShapeValue.getName(), path);
            }else{//图片或者多边形一个意思
            	path = new GeneralPath();
            	
                // Each point of the shape selects a region of the image, and each region's path is
                // appended unconnected, so the result is the union of the regions hit by the
                // points.
                for (int i = 0; i < shape.length; i++) {

                    colorSelect.makesureClickPoint(shape[i].getX(), shape[i].getY());
                    
                    path.append(colorSelect.getSelectedPath(), false);
                }
                pathMap.put(mapShapeValue.getName(), path);
                MapCacheAttr.addShapes(mapName, mapShapeValue.getName(), path);
            }

        }
        
        return pathMap;
    }
    
   /**
    * 路径转变成JSONArray
    * @param map 数据集合
    * @param mapData 地图数据属性
    * @return JSONArray对象
    * @throws JSONException
    */
    private JSONArray pathMap2JSONArray(HashMap map, MapAttr mapData) throws JSONException{
        JSONArray array = new JSONArray();
        // The array order follows HashMap iteration and is therefore unspecified.
        for(Object o : map.keySet()){
            String key = Utils.objectToString(o);
            GeneralPath generalPath = (GeneralPath)map.get(key);
            MapShapeValue shapeValue = mapData.getShapeValue(key);
            
            JSONObject imgJo = new JSONObject();
            
            imgJo.put("key", key);
            imgJo.put("path", ChartBaseUtils.generalPath2JS(generalPath));
            // markType is looked up again from mapData by the same key, which lets the client tell
            // circles apart from the other shapes.
            imgJo.put("markType", shapeValue.getMarkType());
            
            array.put(imgJo);
        }
        return array;
    }
    
	public String getCMD() {
		return "map_layerto";
	}

}
