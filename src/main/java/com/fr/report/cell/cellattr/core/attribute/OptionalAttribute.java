/*
 * Stores optional cell attributes in an array indexed by each CellElementAttribute's idx, so a
 * lookup is a bounds check and an array read. put grows the array on demand and raises size for
 * each newly filled slot; remove lowers it, and putting null removes. The paired from/to tables
 * drive lightClone. It copies values from template slots into the slots of a page, form, analy or
 * write attribute set, and returns the shared EMPTY_ATTR when nothing carries over. clone copies
 * the array and clones FCloneable values.
 */
package com.fr.report.cell.cellattr.core.attribute;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;

import java.io.InvalidObjectException;
import java.io.Serializable;

/**
 *  这个方案起源于报表组件影响到的单元格属性(CellElement)含属性组，可以概指CellElement
 *  将影响上下文的多个属性分_组(BAND),进行管理.
 *  在访问时，使用CellElementAttribute来定位取值，put(CellElementAttribute, Object)和get(CellElementAttribute)即可.
 *  取值的效率优于Map(不需要Hash一下，直接数组取值)
 *
 */
public class OptionalAttribute implements Serializable, Cloneable {

	private static final long serialVersionUID = -4670506674032047134L;

	// 表示空的Attribute, 这个对象与一个CellElement多个时，有利于节约内存
	public static OptionalAttribute EMPTY_ATTR = new OptionalAttribute() {
		private static final long serialVersionUID = 4811251772990761188L;

		public int size() {
			return 0;
		}

		public Object get(CellElementAttribute cellElementAttribute) {
			return null;
		}

		public OptionalAttribute put(CellElementAttribute cellElementAttribute, Object val) {
			throw new UnsupportedOperationException();
		}

		public OptionalAttribute remove(CellElementAttribute cellElementAttribute) {
			return this;
		}

		private Object readResolve() throws InvalidObjectException {
			// 反序列化后仍然使用同一个EMPTY_ATTR实例
			return EMPTY_ATTR;
		}

		public Object clone() throws CloneNotSupportedException {
			// 只能有这一个实例存在
			return EMPTY_ATTR;
		}
	};

	/**
	 * 准备从Template的属性转到page的属性时该属性存在，key是template的属性，元素的索引是page属性的Idx
	 */
	protected static final CellElementAttribute[] pageFrom = new CellElementAttribute[]{
			TemplateCellElementAttribute.NAMEHYPERLINKGROUP,
			TemplateCellElementAttribute.CELLGUIATTR,
			TemplateCellElementAttribute.PAGE
	};
	/**
	 * 准备从Template的属性转到page的属性时该属性存在，key是page的属性，元素的索引是template属性的Idx
	 */
	protected static final CellElementAttribute[] pageTo = new CellElementAttribute[]{
			PageCellElementAttribute.NAMEHYPERLINKGROUP,
			PageCellElementAttribute.CELLGUIATTR,
			PageCellElementAttribute.PAGE
	};

	/**
	 * 准备从Template的属性转到form的属性时该属性存在，key是template的属性，元素的索引是form属性的Idx
	 */
	protected static final CellElementAttribute[] formFrom = new CellElementAttribute[]{
			TemplateCellElementAttribute.NAMEHYPERLINKGROUP,
			TemplateCellElementAttribute.WIDGET,
			TemplateCellElementAttribute.CELLGUIATTR,
			TemplateCellElementAttribute.PAGE
	};
	/**
	 * 准备从Template的属性转到form的属性时该属性存在，key是form的属性，元素的索引是Template属性的Idx
	 */
	protected static final CellElementAttribute[] formTo = new CellElementAttribute[]{
			FormCellElementAttribute.NAMEHYPERLINKGROUP,
			FormCellElementAttribute.WIDGET,
			FormCellElementAttribute.CELLGUIATTR,
			FormCellElementAttribute.PAGE
	};

	/**
	 * 准备从Template的属性转到analy的属性时该属性存在，key是template的属性，元素的索引是analy属性的Idx
	 */
	protected static final CellElementAttribute[] analyFrom = new CellElementAttribute[]{
			TemplateCellElementAttribute.NAMEHYPERLINKGROUP,
			TemplateCellElementAttribute.WIDGET,
			TemplateCellElementAttribute.HIGHLIGHTGROUP,
			TemplateCellElementAttribute.PRESENT,
			TemplateCellElementAttribute.CELLGUIATTR,
			TemplateCellElementAttribute.PAGE
	};
	/**
	 * 准备从Template的属性转到analy的属性时该属性存在，key是analy的属性，元素的索引是Template属性的Idx
	 */
	protected static final CellElementAttribute[] analyTo = new CellElementAttribute[]{
			AnalyCellElementAttribute.NAMEHYPERLINKGROUP,
			AnalyCellElementAttribute.WIDGET,
			AnalyCellElementAttribute.HIGHLIGHTGROUP,
			AnalyCellElementAttribute.PRESENT,
			AnalyCellElementAttribute.CELLGUIATTR,
			AnalyCellElementAttribute.PAGE
	};
	/**
	 * 准备从Template的属性转到write的属性时该属性存在，key是template的属性，元素的索引是write属性的Idx
	 */
	protected static final CellElementAttribute[] writeFrom = new CellElementAttribute[]{
			TemplateCellElementAttribute.CELLINSERTPOLICYATTR,
			TemplateCellElementAttribute.NAMEHYPERLINKGROUP,
			TemplateCellElementAttribute.WIDGET,
			TemplateCellElementAttribute.HIGHLIGHTGROUP,
			TemplateCellElementAttribute.PRESENT,
			TemplateCellElementAttribute.CELLGUIATTR,
			TemplateCellElementAttribute.PAGE
	};
	/**
	 * 准备从Template的属性转到write的属性时该属性存在，key是write的属性，元素的索引是Template属性的Idx
	 */
	protected static final CellElementAttribute[] writeTo = new CellElementAttribute[]{
			WriteCellElementAttribute.CELLINSERTPOLICYATTR,
			WriteCellElementAttribute.NAMEHYPERLINKGROUP,
			WriteCellElementAttribute.WIDGET,
			WriteCellElementAttribute.HIGHLIGHTGROUP,
			WriteCellElementAttribute.PRESENT,
			WriteCellElementAttribute.CELLGUIATTR,
			WriteCellElementAttribute.PAGE
	};

	/**
	 *   内部数组
	 */
	protected Object[] valArray = null;

	/**
	 * 包含的数组元素的个数.
	 */
	protected int size = 0;

	/**
	 * 获取size 大小
	 * @return 被包含的元素个数
	 */
	public int size() {
		return size;
	}

	/**
	 * 构造函数.
	 * 
	 */
	public OptionalAttribute() {
		// Starts with an empty array, so every get returns null until put grows it.
		valArray = new Object[0];
	}

	/**
	 * 构造函数.
	 * @param size 元素空间的大小
	 */
	protected OptionalAttribute(int size) {
		// Used by lightClone: the array has exactly size slots, and size starts at that length.
		valArray = new Object[size];
		this.size = size;
	}

	/**
	 * 取得对应的属性值.
	 *
	 * @param cellAttr 属性枚举
	 * @return 所求属性的对象
	 */
	public Object get(CellElementAttribute cellAttr) {
		// An index past the array means the attribute was never stored, so null is returned
		// instead of an exception.
		int idx = cellAttr.idx;
		return valArray.length > idx ? valArray[idx] : null;
	}

	/**
	 * 设置对应的属性值，值为null时移除该属性.
	 *
	 * @param cellAttr 属性枚举
	 * @param val 属性的对象
	 * @return 本对象
	 */
	public OptionalAttribute put(CellElementAttribute cellAttr, Object val) {
		// On an empty array, put at idx 3 grows it to length 4 and size becomes 1. A second put at
		// idx 3 replaces the value and size stays 1. Putting null then removes it: size 0, and the
		// array keeps length 4.
		if (val != null) {
			if (get(cellAttr) != null) {
				valArray[cellAttr.idx] = val;
			} else {
				// The array grows only to idx + 1, so slots exist up to the largest index stored.
				ensureCapacity(cellAttr.idx + 1);
				valArray[cellAttr.idx] = val;
				size++;
			}
		} else {
			remove(cellAttr);
		}
		return this;
	}

	/**
	 * 实际上是将属性值置null即可，直接在此改变size.
	 *
	 * @param cellAttr 属性枚举.
	 * @return 本对象
	 */
	public OptionalAttribute remove(CellElementAttribute cellAttr) {
		// Removing an absent attribute changes nothing, so size is lowered only for a slot that
		// held a value.
		if (get(cellAttr) != null) {
			valArray[cellAttr.idx] = null;
			size--;
		}
		return this;
	}

	private void ensureCapacity(int minCapacity) {
		// The new array is exactly minCapacity long with no spare room, and earlier values keep
		// their indices.
		if (this.valArray.length < minCapacity) {
			Object[] oldArray = this.valArray;
			this.valArray = new Object[minCapacity];
			System.arraycopy(oldArray, 0, this.valArray, 0, oldArray.length);
		}
	}

	/**
	 * 返回一个由pageFrom和pageTo变换而来的轻量级的OptionalAttribute.
	 * @return 变换后的浅克隆
	 */
	public OptionalAttribute lightClone4Page() {
		return lightClone(pageFrom, pageTo);
	}

	/**
	 * 返回一个由formFrom和formTo变换而来的轻量级的OptionalAttribute.
	 * @return 变换后的浅克隆
	 */
	public OptionalAttribute lightClone4Form() {
		return lightClone(formFrom, formTo);
	}

	/**
	 * 返回一个由analyFrom和analyTo变换而来的轻量级的OptionalAttribute.
	 * @return 变换后的浅克隆
	 */
	public OptionalAttribute lightClone4Analy() {
		return lightClone(analyFrom, analyTo);
	}

	/**
	 * 返回一个由writeFrom和writeTo变换而来的轻量级的OptionalAttribute.
	 * @return 变换后的浅克隆
	 */
	public OptionalAttribute lightClone4Write() {
		return lightClone(writeFrom, writeTo);
	}

	// SharedOptionalAttribute重写了此方法,lightClone4XXX中的调用是动态绑定的
	protected OptionalAttribute lightClone(CellElementAttribute[] from, CellElementAttribute[] to) {
		// from[i] and to[i] form a pair: a value found in template slot from[i].idx goes, without
		// cloning, into slot to[i].idx of the result. The result array is created at the first hit
		// with length idx + 1. With no hits the immutable EMPTY_ATTR is returned.
		OptionalAttribute attr = null;
		for (int i = 0; i < from.length; i++) {
			Object val = null;
			if ((val = get(from[i])) != null) {
				int idx = to[i].idx;
				if (attr == null) {
					attr = new OptionalAttribute(idx+1);
				}
				attr.valArray[idx] = val;
			}
		}
		return (attr != null ? attr : EMPTY_ATTR);
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields, and copyValArrayTo then gives the copy its own array, so
		// puts on the copy do not touch this one.
		OptionalAttribute cp = (OptionalAttribute)super.clone();
		copyValArrayTo(cp);
		return cp;
	}

	/**
	 * 将OptionalAttribute中的流水valArray复制到传入的OptionalAttribute中.
	 * @param target OptionalAttribute
	 */
	protected void copyValArrayTo(OptionalAttribute target) {
		// The target gets a fresh array of the same length. FCloneable values are cloned into it,
		// and all other values are shared by reference.
		target.valArray = new Object[this.valArray.length];
		// size is copied from the source, so it keeps counting the non-null slots.
		target.size = this.size;
		for (int j = 0; j < this.valArray.length; j++) {
			if (this.valArray[j] instanceof FCloneable) {
				try {
					target.valArray[j] = ((FCloneable)this.valArray[j]).clone();
				} catch (CloneNotSupportedException e) {
					// 克隆失败时该位置保持为空
				}
			} else {
				target.valArray[j] = this.valArray[j];
			}
		}
	}

	/**
	 * 比较元素个数和内部数组是否都相同.
	 *
	 * @param o OptionalAttribute
	 * @return true if equals to this
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		// Two attributes are equal when their sizes match and ComparatorUtils.equals holds for the
		// two value arrays.
		return o instanceof OptionalAttribute
				&& size == ((OptionalAttribute)o).size
				&& ComparatorUtils.equals(valArray, ((OptionalAttribute)o).valArray);
	}

	public int hashCode() {
		return super.hashCode();
	}
}
