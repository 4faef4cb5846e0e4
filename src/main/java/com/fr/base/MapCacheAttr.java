/*
 * Caches map-chart data for the whole process by key: one ColorSelect4Shape per key, and a table
 * of named GeneralPath shapes per key. All state is static and guarded by the class lock, through
 * the static synchronized methods and the synchronized block in getShapeWithName.
 */
package com.fr.base;

import com.fr.base.chart.ColorSelect4Shape;

import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 图形与颜色选择的缓存, key是指mapNameValue 把这个类存在Cache中
 * 
 */
public class MapCacheAttr {
	private static MapCacheAttr mapCache = null;

	synchronized public static MapCacheAttr getInstance() {
		if (mapCache == null) {
			mapCache = new MapCacheAttr();
		}
		return mapCache;
	}

	/*
	 * key为TableDataName与ValueName结合的字符串（值域一致）
	 */
	private static Map<String, HashMap> mapShapes = new HashMap<String, HashMap>();

	/**
	 * One ColorSelect4Shape per key; the key is the same one used in mapShapes.
	 */
	private static Map<String, ColorSelect4Shape> csMaps = new HashMap<String, ColorSelect4Shape>();

	/**
	 * 清空图形区域和值域相关的属性
	 */
	public static synchronized void clearAllCache() {
		mapShapes.clear();
		csMaps.clear();
	}

	/**
	 * Removes the key from both maps so its colors and shapes go together.
	 */
	public static synchronized void removeMapNameColorSelect(String key) {
		if (csMaps.containsKey(key)) {
			csMaps.remove(key);
		}
		if (mapShapes.containsKey(key)) {
			mapShapes.remove(key);
		}
	}

	public static synchronized boolean isContainsColorSelect(String key) {
		return csMaps.containsKey(key);
	}
	public static synchronized ColorSelect4Shape getColorSelect(String key) {
		return csMaps.get(key);
	}
	public static synchronized void addColorSelect4Shape(String key, ColorSelect4Shape cs) {
		csMaps.put(key, cs);
	}

	/**
	 * Creates the inner table the first time a key is used; a repeated name replaces the earlier
	 * shape.
	 */
	public static synchronized void addShapes(String key, String name, GeneralPath shape) {
		if (mapShapes.containsKey(key)) {
			HashMap value = mapShapes.get(key);
			value.put(name, shape);
		} else {
			HashMap value = new HashMap();
			value.put(name, shape);
			mapShapes.put(key, value);
		}
	}

	/**
	 * An instance method that locks on the class, the same monitor as the static synchronized
	 * methods; it returns null when the key or the name is absent.
	 */
	public GeneralPath getShapeWithName(String key, String name) {
		synchronized (MapCacheAttr.class) {
			if (mapShapes.containsKey(key)) {
				HashMap value = mapShapes.get(key);
				if (value.containsKey(name)) {
					return (GeneralPath) value.get(name);
				}
			}
			return null;
		}
	}
}
