/*
 * Holds a map chart's background image, a map from shape names to MapShapeValue entries, and a map
 * from displayed layer names to real layer names. readXML fills these from a MapImage element and
 * from ShapeNameValueMapOne, NameToValue and LayerToValue child elements, and writeXML writes back
 * the image, the shape entries and the layer map. toJSONObject sends all three to the client,
 * taking a ColorSelect4Shape for the image from the shared MapCacheAttr cache under the given unit
 * name. Lookups by name fall back to an empty string, the name itself or null, depending on the
 * method.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Base64;
import com.fr.base.MapCacheAttr;
import com.fr.base.Utils;
import com.fr.base.chart.ColorSelect4Shape;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * 地图的属性
 */
public class MapAttr implements XMLable {

    private static final long serialVersionUID = -1326391314659071038L;

    public final static String XML_TAG = "MapAttr";

    /**
     * 地图图片
     */
    private Image mapImage;

    /**
     * 展示地图结构
     */
    private HashMap shapeValues = new HashMap();

    /**
     * 显示的Layer 到真实的LayerName之间的map
     */
    private HashMap layersTo = new HashMap();

    /**
     * Returns the real layer name through Utils.objectToString, or an empty string when ln has no
     * entry; containsLayerName tells a missing key apart from a value that maps to an empty
     * string.
     */
    public String getLayerTo(String ln) {

        if (layersTo.containsKey(ln)) {

            return Utils.objectToString(layersTo.get(ln));

        } else {
            return "";
        }

    }

    public boolean containsLayerName(String ln) {
        return layersTo.containsKey(ln);
    }

    /**
     * Keys and values are untyped here, but toJSONObject casts both to String and fails with
     * ClassCastException on anything else.
     */
    public void putLayerTo(Object key, Object value) {
        layersTo.put(key, value);
    }

    /**
     * 设置MapImage
     *
     * @param image 图片
     */
    public void setMapImage(Image image) {
        this.mapImage = image;
    }

    /**
     * 返回MapImage
     *
     * @return 返回图片
     */
    public Image getMapImage() {
        return this.mapImage;
    }

    /**
     * 清空规则
     */
    public void clearShapeValues() {
        shapeValues.clear();
    }

    /**
     * 当前展示地图结构
     *
     * @return 值
     */
    public int shapeValueSize() {
        return shapeValues.size();
    }

    /**
     * 添加地图形状值
     *
     * @param n 地图形状的名字
     * @param v 地图形状值s
     */
    public void addMapShapeValue(String n, MapShapeValue v) {
        // Replaces any entry already stored under n.
        shapeValues.put(n, v);
    }

    /**
     * 返回地图形状名字对应的形状值
     *
     * @param n 地图形状名称
     * @return 对应的形状值（特殊颜色、色表等）
     */
    public MapShapeValue getShapeValue(String n) {
        // Returns null both when n is absent and when it maps to null.
        if (shapeValues.containsKey(n)) {
            return (MapShapeValue) shapeValues.get(n);
        }

        return null;
    }

    /**
     * removeShapeValue
     *
     * @param v 当前需要删除的MapShapeValue
     */
    public void removeMapShapeValue(MapShapeValue v) {
        // Removes through the values view, so only the first entry found whose value equals v is
        // removed, together with its key; other entries with an equal value stay.
        shapeValues.values().remove(v);
    }

    /**
     * 返回地图形状名称名称的Iterator.
     */
    public Iterator shapeValuesIterator() {
        // Iterates the live key set in HashMap order; adding or removing shapes while iterating
        // makes the iterator throw ConcurrentModificationException.
        return shapeValues.keySet().iterator();
    }

    /**
     * 增加对应关系
     *
     * @param name1 属性值1
     * @param name2 属性值2
     */
    private void putNameValue(String name1, String name2) {
        // Creates an entry on demand, so a NameToValue element works with or without a matching
        // ShapeNameValueMapOne element; an existing entry keeps its other fields and only has its
        // nameTo replaced.
        if (shapeValues.containsKey(name1)) {
            MapShapeValue v = (MapShapeValue) shapeValues.get(name1);
            v.setNameTo(name2);
        } else {
            MapShapeValue v = new MapShapeValue();
            shapeValues.put(name1, v);
            v.setNameTo(name2);
        }
    }

    /**
     * 返回nameToKey所对应的Iterator.
     */
    public Iterator nameToKeyIterator() {
        // Same iterator as shapeValuesIterator: both walk the shape names.
        return shapeValues.keySet().iterator();
    }

    /**
     * 求值
     *
     * @param name 名字
     * @return 对应的值
     */
    public Object getNameToValue(String name) {
        // For a known shape, returns its nameTo, or an empty string if the shape maps to null; for
        // an unknown shape, returns the name itself, so "A" with no entry yields "A".
        if (shapeValues.containsKey(name)) {
            MapShapeValue v = (MapShapeValue) shapeValues.get(name);
            return v != null ? (Object) v.getNameTo() : "";
        } else {
            return name;
        }
    }

    public MapShapeValue getOneShapeValueInPoint(Point[] p) {
        // Returns the first entry, in HashMap order, whose shape ComparatorUtils.equals reports
        // equal to p, or null when none match.
        for (Object key : shapeValues.keySet()) {
            MapShapeValue v = (MapShapeValue) shapeValues.get(key);

            if (ComparatorUtils.equals(v.getShape(), p)) {
                return v;
            }
        }

        return null;
    }

    /**
     * 读取XML
     *
     * @param reader 用于读取XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Each child element is read once; nested elements go through anonymous readers that call
        // back into this object's methods.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (ComparatorUtils.equals("MapImage", tag)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals("IM", reader.getTagName())) {
                            setMapImage(GeneralXMLTools.readImage(reader));
                        }
                    }
                });
            } else if (ComparatorUtils.equals("ShapeNameValueMapOne", tag)) {
                // The name is final so the nested reader can use it; a missing name attribute
                // gives an empty key.
                final String name = reader.getAttrAsString("name", "");
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals("MapShapeValue", reader.getTagName())) {
                            // Reuses an entry created earlier, for example by a NameToValue
                            // element, or otherwise starts one whose nameTo is the shape name. If
                            // reading leaves nameTo empty, the value from before reading is put
                            // back, so a new shape "A" whose XML has no name mapping keeps nameTo
                            // "A".
                            MapShapeValue v = getShapeValue(name);
                            if (v == null) {
                                v = new MapShapeValue();
                                v.setNameTo(name);
                            }
                            String ori = v.getNameTo();
                            reader.readXMLObject(v);
                            if (StringUtils.isEmpty(v.getNameTo())) {
                                v.setNameTo(ori);
                            }
                            // Needed to store a new entry, and harmless for an existing one.
                            addMapShapeValue(name, v);
                        }
                    }
                });
            } else if (ComparatorUtils.equals("NameToValue", tag)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals("NewNameToValue", reader.getTagName())) {
                            String n1 = reader.getAttrAsString("name", "");
                            String n2 = reader.getAttrAsString("value", "");
                            // Missing name or value attributes become empty strings.
                            putNameValue(n1, n2);
                        }
                    }
                });
            } else if (ComparatorUtils.equals("LayerToValue", tag)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals("NewLayerToValue", reader.getTagName())) {
                            String n1 = reader.getAttrAsString("name", "");
                            String n2 = reader.getAttrAsString("value", "");
                            putLayerTo(n1, n2);
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes the image only when present, then one ShapeNameValueMapOne per shape with its name as
     * attribute and the MapShapeValue's own XML inside, then the layer map only when it is
     * non-empty.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (getMapImage() != null) {
            writer.startTAG("MapImage");
            GeneralXMLTools.writeImage(writer, getMapImage());
            writer.end();
        }

        if (shapeValues != null && !shapeValues.isEmpty()) {
            for (Iterator it = shapeValues.keySet().iterator(); it.hasNext(); ) {
                writer.startTAG("ShapeNameValueMapOne");
                Object key = it.next();
                writer.attr("name", Utils.objectToString(key));

                ((MapShapeValue) shapeValues.get(key)).writeXML(writer);

                writer.end();
            }
        }

        if (layersTo != null && !layersTo.isEmpty()) {
            writer.startTAG("LayerToValue");
            for (Iterator it = layersTo.keySet().iterator(); it.hasNext(); ) {

                writer.startTAG("NewLayerToValue");
                Object key = it.next();
                Object value = layersTo.get(key);
                writer.attr("name", Utils.objectToString(key)).attr("value", Utils.objectToString(value));
                writer.end();

            }
            writer.end();
        }

        writer.end();
    }

    /**
     * 克隆
     *
     * @return 克隆后得到的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // The two HashMaps are copied, so adding or removing entries on the clone does not affect
        // this object; HashMap.clone is shallow, so the MapShapeValue entries and the image are
        // shared.
        MapAttr map = (MapAttr) super.clone();
        if (shapeValues != null) {
            map.shapeValues = (HashMap) this.shapeValues.clone();
        }
        if (layersTo != null) {
            map.layersTo = (HashMap) this.layersTo.clone();
        }

        return map;
    }

    /**
     * 返回ColorSelect4Shape
     * 首先从缓冲中取,如果取不出来,在生成
     *
     * @return 颜色选择器
     */
    private ColorSelect4Shape getCacheColorSelect(String unitName, Image image) {
        // The cache is keyed only by unitName. A cached selector is reused and given the current
        // image when it has not loaded it; otherwise a new selector loads the image and is stored
        // for later calls.
        ColorSelect4Shape color = null;
        //在缓存中取
        if (MapCacheAttr.getInstance().isContainsColorSelect(unitName)) {
            color = MapCacheAttr.getInstance().getColorSelect(unitName);
            if (!color.hasLoadedImage(image)) {
                color.makesureImage(image);
            }
        } else {
            //生成
            color = new ColorSelect4Shape();
            if (!color.hasLoadedImage(image)) {
                color.makesureImage(image);
            }
            //放入缓存
            MapCacheAttr.getInstance().addColorSelect4Shape(unitName, color);
        }

        return color;
    }

    /**
     * JS对象
     *
     * @return 返回对象
     */
    public JSONObject toJSONObject(String unitName) throws JSONException {
        // Requires a map image; its width and height are read with a throwaway JPanel as observer,
        // and Image returns -1 for a size that is not known yet.
        JSONObject attrJO = new JSONObject();

        Image image = getMapImage();
        int imageWidth = image.getWidth(new JPanel());
        int imageHeight = image.getHeight(new JPanel());

        //先从缓存中取 color - shape 的对应
        ColorSelect4Shape cs4s = getCacheColorSelect(unitName, image);

        //shapeJS
        Iterator shapeValuesIt = shapeValuesIterator();
        JSONObject shapeValuesJO = new JSONObject();
        while (shapeValuesIt.hasNext()) {
            // Keys are cast to String, and each shape entry is serialized with the cached selector
            // and the unit name.
            String shapeName = (String) shapeValuesIt.next();
            MapShapeValue msv = getShapeValue(shapeName);
            shapeValuesJO.put(shapeName, msv.toJSONObject(cs4s, unitName));
        }

        //layersToJS
        Iterator layersToIt = layersTo.keySet().iterator();
        JSONObject layersToJO = new JSONObject();
        while (layersToIt.hasNext()) {
            String name = (String) layersToIt.next();
            layersToJO.put(name, (String) layersTo.get(name));
        }

        attrJO.put("layersTo", layersToJO);
        attrJO.put("shapeValues", shapeValuesJO);
        // The image is sent Base64-encoded as PNG, alongside its pixel size.
        attrJO.put("mapImage", Base64.encode(image, "png"));
        attrJO.put("mapWidth", imageWidth);//宽高度
        attrJO.put("mapHeight", imageHeight);

        return attrJO;
    }

}
