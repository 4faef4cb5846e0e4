/*
 * Registry and XML codec for markers. A lazily built ListMap holds one prototype for each type
 * name, and callers only ever receive clones of those prototypes. createMarker looks a marker up
 * by name and markerIndex2String by position; both fall back to the filled diamond. readMarker and
 * writeMarker store a marker as a Marker element with class and size attributes and a Background
 * child.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 描点工厂
 */
public class MarkerFactory {
    /**
     * Built on the first getMarkers call. It registers 19 types; PointMarker and DowJonesMarker
     * are not among them, so createMarker does not return those and falls back to the filled
     * diamond instead.
     */
    private static ListMap MARKERS = null;

    /**
     * 获取点map
     *
     * @return 点ListMap
     */
    private synchronized static ListMap getMarkers() {
        // The method is synchronized, so the null check and the building run under the class lock
        // and only one map is ever built.
        if (MARKERS != null) {
            return MARKERS;
        }

        MARKERS = new ListMap();
        MARKERS.put(Marker.ROUND_M, new RoundMarker());
        MARKERS.put(Marker.ROUND_FM, new RoundFilledMarker());
        MARKERS.put(Marker.SUEARE_FM, new SquareFilledMarker());
        MARKERS.put(Marker.TRI_FM, new TriangleFilledMarker());
        MARKERS.put(Marker.DIAMOND_FM, new DiamondFilledMarker());
        MARKERS.put(Marker.CORSS_M, new CrossMarker());
        MARKERS.put(Marker.PLUSSIGN_M, new PlusSignMarker());
        MARKERS.put(Marker.CIRCLE_FM, new CircleFilledMarker());
        MARKERS.put(Marker.MINUSSIGN_M, new MinusSignMarker());
        MARKERS.put(Marker.DIAMON_M, new DiamondMarker());
        MARKERS.put(Marker.SQUARE_M, new SquareMarker());
        MARKERS.put(Marker.TRIANGLE_M, new TriangleMarker());
        MARKERS.put(Marker.CIRCLE_M, new CircleMarker());
        MARKERS.put(Marker.ALLEQUAL_M, new AllEqualMarker());
        MARKERS.put(Marker.CLOCKLINE_M, new ClockLineMarker());
        MARKERS.put(Marker.ANTICLOCKLINE_M, new AntiClockLineMarker());
        MARKERS.put(Marker.STAR_M, new StarMarker());
        MARKERS.put(Marker.X_M, new XMarker());
        MARKERS.put(Marker.NULL_M, new NullMarker());

        return MARKERS;
    }

    /**
     * 获取点的数组
     *
     * @return 点
     */
    public static Marker[] getMarkerArray() {
        // Clones every prototype, so callers can change the returned markers without affecting the
        // registry.
        Object[] os = getMarkers().values().toArray();
        Marker[] markers = new Marker[os.length];
        try {
            for (int i = 0; i < os.length; i++) {
                markers[i] = (Marker) ((Marker) os[i]).clone();
                // When NullMarker turns up at a position i greater than 0, it is swapped with slot
                // 0, so it comes first and the marker that was first takes its old slot.
                if (markers[i] instanceof NullMarker && i > 0) {
                    final Marker temp = markers[0];
                    markers[0] = markers[i];
                    markers[i] = temp;
                }
            }
        } catch (CloneNotSupportedException e) {
            // If any clone fails, the result is an empty array rather than a partly filled one.
            markers = new Marker[0];
        }
        return markers;
    }

    /**
     * 获得描点
     *
     * @param type 类型
     * @return 描点
     */
    public static Marker createMarker(String type) {
        // A type name that is not registered gives a new DiamondFilledMarker.
        Object temp = getMarkers().get(type);
        if (false == temp instanceof Marker) {
            temp = new DiamondFilledMarker();
        } else {
            try {
                temp = (Marker) ((Marker) temp).clone();
            } catch (CloneNotSupportedException ce) {
                temp = new DiamondFilledMarker();
            }
        }
        return (Marker) temp;
    }

    /**
     * 描点索引转成字符串
     *
     * @param shape 索引
     * @return 类型
     */
    public static String markerIndex2String(int shape) {
        // The index wraps modulo the number of entries; with 19 entries, index 20 maps to position
        // 1, which is RoundFilledMarker in registration order.
        Object temp = getMarkers().getByIndex(shape % getMarkers().size());
        if (false == temp instanceof Marker) {
            return Marker.DIAMOND_FM;
        }
        return ((Marker) temp).getMarkerType();
    }

    /**
     * 读取描点
     *
     * @param reader XML读取对象
     * @return 描点
     */
    public static Marker readMarker(XMLableReader reader) {
        String className;
        Marker m = null;
        // With no class attribute the result is null and the child nodes are not read; "null" is
        // what writeMarker writes for a null marker.
        if ((className = reader.getAttrAsString("class", null)) != null) {
            if (className.equals("null")) {
                return null;
            }
            // Matches on the simple class name with its leading dot, so any package prefix is
            // accepted; ".CircleMarker" and ".CircleFilledMarker" are different suffixes, so they
            // do not clash. Names not handled here go to readSomeMarker, which returns null for
            // anything it does not recognise.
            if (className.endsWith(".AllEqualMarker")) {
                m = new AllEqualMarker();
            } else if (className.endsWith(".AntiClockLineMarker")) {
                m = new AntiClockLineMarker();
            } else if (className.endsWith(".CircleMarker")) {
                m = new CircleMarker();
            } else if (className.endsWith(".CircleFilledMarker")) {
                m = new CircleFilledMarker();
            } else if (className.endsWith(".ClockLineMarker")) {
                m = new ClockLineMarker();
            } else if (className.endsWith(".CrossMarker")) {
                m = new CrossMarker();
            } else if (className.endsWith(".DiamondFilledMarker")) {
                m = new DiamondFilledMarker();
            } else if (className.endsWith(".DiamondMarker")) {
                m = new DiamondMarker();
            } else if (className.endsWith(".DowJonesMarker")) {
                m = new DowJonesMarker();
            } else if (className.endsWith(".MinusSignMarker")) {
                m = new MinusSignMarker();
            } else {
                m = readSomeMarker(className);
            }
        }
        if (m != null) {
            // Size comes from the Marker element's own attribute, defaulting to 5. Of the child
            // nodes, only Background is used.
            m.setSize(reader.getAttrAsDouble("size", 5));
            final Marker marker = m;
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && reader.getTagName().equals("Background")) {
                        marker.setBackground(BaseXMLUtils.readBackground(reader));
                    }
                }
            });
        }
        return m;
    }

    /**
     * 读取 有关Marker的XML
     *
     * @param className 类名
     * @return 返回marker
     */
    private static Marker readSomeMarker(String className) {
        Marker m = null;
        if (className.endsWith(".NullMarker")) {
            m = new NullMarker();
        } else if (className.endsWith(".PlusSignMarker")) {
            m = new PlusSignMarker();
        } else if (className.endsWith(".PointMarker")) {
            m = new PointMarker();
        } else if (className.endsWith(".RoundFilledMarker")) {
            m = new RoundFilledMarker();
        } else if (className.endsWith(".RoundMarker")) {
            m = new RoundMarker();
        } else if (className.endsWith(".SquareFilledMarker")) {
            m = new SquareFilledMarker();
        } else if (className.endsWith(".SquareMarker")) {
            m = new SquareMarker();
        } else if (className.endsWith(".StarMarker")) {
            m = new StarMarker();
        } else if (className.endsWith(".TriangleFilledMarker")) {
            m = new TriangleFilledMarker();
        } else if (className.endsWith(".TriangleMarker")) {
            m = new TriangleMarker();
        } else if (className.endsWith(".XMarker")) {
            m = new XMarker();
        }
        return m;
    }

    /**
     * 写入XML
     *
     * @param writer XML写入对象
     * @param marker 描点
     */
    public static void writeMarker(XMLPrintWriter writer, Marker marker) {
        writer.startTAG("Marker");
        if (marker == null) {
            writer.attr("class", "null");
        } else {
            // Writes the full class name, which readMarker matches by its simple-name suffix; the
            // background is written as a child inside Marker.
            writer.attr("class", marker.getClass().getName());
            writer.attr("size", marker.getSize());
            BaseXMLUtils.writeBackground(writer, marker.getBackground());
        }
        writer.end();
    }
}
