/*
 * Holds a named map shape as a list of points. With markType POINT, the points are marker
 * positions; with any other type, they are click points that pick out regions. It is stored in XML
 * as one MV element for name, type and nameTo, followed by one onepoint element per point. For
 * JSON it turns the shape into a GeneralPath. That path is looked up first in MapCacheAttr by map
 * type and name, and is built from the points only on a miss, then stored back. A later call for
 * the same name therefore reuses the cached path even if the points have since changed.
 */
package com.fr.chart.chartglyph;

import com.fr.base.MapCacheAttr;
import com.fr.base.chart.ColorSelect4Shape;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图中自定义形状类型
 */
public class MapShapeValue implements XMLable {
    /**
     * 点对应的类型常量
     */
    public static final int POINT = 0;
    /**
     * 地区对应的类型常量
     */
    public static final int AREA = 1;
    /**
     * 标签
     */
    public static final String XML_TAG = "MapShapeValue";
    /**
     * Radius of the circle drawn around each POINT-type point, so every circle is 10 units across.
     */
    private static final double RADIUSSIZE = 5;
    private static final long serialVersionUID = -6419781384619370060L;
    private String name;
    /**
     * Raw list of Point objects; the constructor, setShape and readXML all append to it and never
     * clear it.
     */
    private List shape = new ArrayList();
    /**
     * Defaults to AREA; any value other than POINT takes the region branch in
     * createPathWithPoints.
     */
    private int markType = AREA;
    private String nameTo;

    public MapShapeValue() {

    }

    /**
     * Copies the array elements into the list, so a null array throws NullPointerException.
     */
    public MapShapeValue(String name, Point[] shape, int type) {
        this.setName(name);
        for (int i = 0; i < shape.length; i++) {
            this.shape.add(shape[i]);
        }
        this.setMarkType(type);
    }

    public void setNameTo(String nameTo) {
        this.nameTo = nameTo;
    }

    public String getNameTo() {
        return this.nameTo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Appends rather than replaces, so passing the same array twice gives each point twice.
     */
    public void setShape(Point[] shape) {
        for (int i = 0; i < shape.length; i++) {
            this.shape.add(shape[i]);
        }
    }

    /**
     * 获得坐标点或地区边框点的功能
     *
     * @return 坐标点或地区边框点的坐标集合
     */
    public Point[] getShape() {
        // Returns a new array on every call, but the Point objects in it are the same ones held in
        // the list.
        Point[] points = (Point[]) shape.toArray(new Point[shape.size()]);
        return points;
    }

    public void setMarkType(int type) {
        this.markType = type;
    }

    public int getMarkType() {
        return markType;
    }

    /**
     * Called once per child node; each recognised tag adds to this object's state instead of
     * resetting it.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("MV", tagName)) {
                this.name = reader.getAttrAsString("name", "");
                // markType keeps its current value when the attribute is absent, while name and
                // nameTo fall back to an empty string.
                this.markType = reader.getAttrAsInt("markType", this.markType);
                this.nameTo = reader.getAttrAsString("nameTo", "");
                int pointx = reader.getAttrAsInt("pointx", 0);
                int pointy = reader.getAttrAsInt("pointy", 0);
                // A point is kept only when both coordinates are nonzero, so for example (0, 40)
                // is dropped on read.
                if (pointx != 0 && pointy != 0) {
                    shape.add(new Point(pointx, pointy));
                }
            } else if (ComparatorUtils.equals("onepoint", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        int dx = reader.getAttrAsInt("px", 0);
                        int dy = reader.getAttrAsInt("py", 0);
                        if (dx != 0 && dy != 0) {
                            shape.add(new Point(dx, dy));
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // MV is written without pointx or pointy; every point goes out as its own onepoint child,
        // which readXML picks up in its second branch.
        writer.startTAG("MapShapeValue");
        writer.startTAG("MV").attr("name", name).attr(
                "markType", markType).attr("nameTo", this.nameTo).end();

        for (int i = 0; i < shape.size(); i++) {
            writer.startTAG("onepoint");
            Point p = (Point) shape.get(i);
            writer.attr("px", p.getX());
            writer.attr("py", p.getY());
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the shape list with the original.
        return super.clone();
    }

    /**
     * 将对象转换为JSONObject
     *
     * @param colorSelect    形状颜色
     * @param mapType        地图类型
     * @return 返回JSON
     * @throws JSONException JSON异常
     */
    public JSONObject toJSONObject(ColorSelect4Shape colorSelect, String mapType) throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("path", ChartBaseUtils.generalPath2JS(createPathWithPoints(mapType, colorSelect)));
        jo.put("name", name);
        jo.put("markerType", markType);
        jo.put("nameTo", nameTo);

        return jo;
    }

    /**
     * 创建generalPath对象
     *
     * @param mapType 地图类型
     * @param shape   形状
     * @return 返回path
     */
    private GeneralPath createPathWithPoints(String mapType, ColorSelect4Shape shape) {
        Point[] points = getShape();
        // A cache hit is returned as is, without looking at the points or at colorSelect.
        GeneralPath path = MapCacheAttr.getInstance().getShapeWithName(mapType, getName());
        if (path != null) {
            return path;
        }
        path = new GeneralPath();
        // For each point, moves to its centre and appends a full 360-degree open arc in a 10 by 10
        // box; point (100, 50) gives a circle in the box from (95, 45) to (105, 55).
        if (getMarkType() == POINT) {
            for (int i = 0; i < points.length; i++) {
                path.moveTo((float) points[i].getX(), (float) points[i].getY());
                double size = RADIUSSIZE;
                double px = points[i].getX() - size;
                double py = points[i].getY() - size;
                path.append(new Arc2D.Double(px, py, size * 2, size * 2, 0.0, 360.0, 0), false);
            }
        } else {
            for (int i = 0; i < points.length; i++) {
                // Each point is handed to the selector before getSelectedPath is read, and that
                // path is appended to the result.
                shape.makesureClickPoint(points[i].getX(), points[i].getY());
                GeneralPath p = shape.getSelectedPath();
                path.append(p, false);
            }
        }
        // Stores the built path so later calls with the same map type and name return it from the
        // cache.
        MapCacheAttr.addShapes(mapType, getName(), path);
        return path;
    }
}
