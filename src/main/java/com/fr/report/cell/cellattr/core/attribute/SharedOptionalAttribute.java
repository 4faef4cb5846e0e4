/*
 * A copy-on-write form of OptionalAttribute for attribute sets mapped from one template. put and
 * remove leave this object unchanged and return a changed copy, and clone returns the object
 * itself. The lightClone4 methods look up the from/to tables by kind name and cache each result in
 * cloneCache. Each result is built through the overridden lightClone, so the cached results are
 * shared attributes too.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有的属性由一个Template映射出来时，应采用共享属性.
 *
 */
public class SharedOptionalAttribute extends OptionalAttribute {

	//everyone should using this instance instead of new SharedOptionalAttribute()
	//for memory considerations
	public static final SharedOptionalAttribute EMPTY_ATTR = new SharedOptionalAttribute();

	/**
	 * The kind names page, form, write and analy map to the parent's tables; getSharedClone uses
	 * the same keys in both maps.
	 */
	private static final Map FROM_MAP = new HashMap(){
		{
			put("page", pageFrom);
			put("form", formFrom);
			put("write", writeFrom);
			put("analy", analyFrom);
		}
	};

	private static final Map TO_MAP = new HashMap(){
		{
			put("page", pageTo);
			put("form", formTo);
			put("write", writeTo);
			put("analy", analyTo);
		}
	};

	/**
	 * Holds one light clone per kind. put and remove never change this object, so a cached clone
	 * stays in step with its values.
	 */
	private Map cloneCache = new HashMap();

	public SharedOptionalAttribute(int size) {
		super(size);
	}

	/**
	 * 构造函数.
	 * @param oa OptionalAttribute
	 */
	public SharedOptionalAttribute(OptionalAttribute oa) {
		// The source's values are copied, with FCloneable values cloned, so the new object can be
		// changed without touching oa.
		oa.copyValArrayTo(this);
	}

	/**
	 * 构造函数.
	 */
	public SharedOptionalAttribute() {
		super();
	}

	/**
	 * 设置一个新的OptionalAttribute中的属性值.
	 * @param cellAttr CellElementAttribute
	 * @param val 属性对象
	 * @return OptionalAttribute
	 */
	public OptionalAttribute put(CellElementAttribute cellAttr, Object val) {
		// Callers must keep the returned object; this one still holds the old value.
		SharedOptionalAttribute attr = new SharedOptionalAttribute(this);
		attr.realPut(cellAttr, val);
		return attr;
	}

	/**
	 * 在当前属性集合的副本中删除对应属性,然后返回这个新的属性集合.
	 * @param cellAttr CellElementAttribute
	 * @return OptionalAttribute
	 */
	public OptionalAttribute remove(CellElementAttribute cellAttr) {
		SharedOptionalAttribute attr = new SharedOptionalAttribute(this);
		attr.realRemove(cellAttr);
		return attr;
	}

	/**
	 * 返回一个缓存的浅Clone
	 * @return OptionalAttribute
	 */
	public OptionalAttribute lightClone4Page() {
		return getSharedClone("page");
	}

	private OptionalAttribute getSharedClone(String prefix) {
		OptionalAttribute attr = (OptionalAttribute) cloneCache.get(prefix);
		if (attr == null) {
			// The first call for a kind builds the clone, and later calls return the same object.
			attr = lightClone((CellElementAttribute[])FROM_MAP.get(prefix), (CellElementAttribute[])TO_MAP.get(prefix));
			cloneCache.put(prefix, attr);
		}
		return attr;
	}

	public OptionalAttribute lightClone4Form() {
		return getSharedClone("form");
	}

	public OptionalAttribute lightClone4Analy() {
		return getSharedClone("analy");
	}

	public OptionalAttribute lightClone4Write() {
		return getSharedClone("write");
	}

	/**
	 * 关联属性和值.
	 * @param cellAttr CellElementAttribute
	 * @param val 属性对象
	 */
	private void realPut(CellElementAttribute cellAttr, Object val) {
		// Uses the parent's in-place put, which is applied only to the fresh copy made by put.
		super.put(cellAttr, val);
	}

	/**
	 * 将CellElementAttribute对应的属性对象置为null.
	 * @param cellAttr CellElementAttribute
	 */
	private void realRemove(CellElementAttribute cellAttr) {
		super.remove(cellAttr);
	}

	/**
	 * SharedOptionalAttribute中的流水valArray复制给一个 OptionealAttribute.
	 * @return new OptionalAttribute
	 */
	public OptionalAttribute copyToNewOptionalAttribute() {
		// Returns a mutable OptionalAttribute with the same values, for callers that need in-place
		// changes.
		OptionalAttribute cp = new OptionalAttribute();
		copyValArrayTo(cp);
		return cp;
	}

	protected OptionalAttribute lightClone(CellElementAttribute[] from, CellElementAttribute[] to) {
		SharedOptionalAttribute attr = null;
		for (int i = 0; i < from.length; i++) {
			Object val = null;
			if ((val = get(from[i])) != null) {
				int idx = to[i].idx;
				if (attr == null) {
					// Uses the same mapping as the parent, but the result and the empty fallback
					// are shared attributes, so changes to a cached clone also produce copies.
					attr = new SharedOptionalAttribute(idx+1);
				}
				attr.valArray[idx] = val;
			}
		}
		return (attr != null ? attr : EMPTY_ATTR);
	}

	public Object clone() throws CloneNotSupportedException {
		// 共享属性的修改都会生成新对象,直接返回自身
		return this;
	}
}
