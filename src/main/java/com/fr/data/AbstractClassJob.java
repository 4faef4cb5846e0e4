/*
 * Runs a user-named class as a job. The class is loaded by reflection, checked by the subclass and
 * instantiated, and its declared fields are filled from a property map whose entries may be
 * constants, cell references or formulas. doJob creates the instance and hands the action, with
 * the cells the properties depend on, to the calculator's DMLReport; if no level above zero comes
 * back, it runs the action once itself, then calls doFinish. Subclasses supply the action, the
 * validity check and the finish step. getValues4Action depends on definedJob and fields set
 * earlier by createFinishJob, and properties and class name round-trip through readXML and
 * writeXML.
 */
package com.fr.data;

import com.fr.data.impl.SubmitJobValue;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractClassJob {
	private String className;

	/**
	 * Maps property names to values read from XML. A value may be a ColumnRow, a formula or
	 * another object, and names that match a declared field of the loaded class are injected into
	 * it.
	 */
	private ListMap propertyMap = new ListMap();

	protected FinishJob definedJob = null;

	/**
	 * Declared fields of the loaded class, set in createFinishJob; inherited fields are not
	 * included because getDeclaredFields is used.
	 */
	protected Field[] fields = null;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setPropertyMap(ListMap propertyMap) {
		this.propertyMap = propertyMap;
	}

	public ListMap getPropertyMap() {
		return propertyMap;
	}

	/**
	 * Cells referenced by every ColumnRowRelated property go into a set, so a cell used by two
	 * properties appears once. The order of the returned array is not defined because a HashSet is
	 * used.
	 */
	protected ColumnRow[] calculateRelatedColumnRows(ListMap propertyMap) {
		ColumnRow[] relatedColumnRows = null;
		Set columnRowSet = new HashSet();
		Iterator propertyKeys = propertyMap.entrySet().iterator();
		while (propertyKeys.hasNext()) {
			Map.Entry keyValue = (Map.Entry) propertyKeys.next();
			Object ob = keyValue.getValue();
			if (ob instanceof ColumnRowRelated) {
				ColumnRowRelated cc = (ColumnRowRelated) ob;
				columnRowSet.addAll(Arrays.asList(cc.getRelatedColumnRows()));
			}
		}
		relatedColumnRows = (ColumnRow[]) columnRowSet.toArray(new ColumnRow[columnRowSet.size()]);
		return relatedColumnRows;
	}

	/**
	 * 对于分类而言是，在循环的时候依次设值便于最简单的finish实现
	 * 
	 * @throws Exception
	 */
	public void doJob(Calculator c) throws Exception {
		// The class is reloaded and instantiated on every call, so each doJob works on a fresh
		// instance. A null result skips the whole job, including doFinish.
		definedJob = createFinishJob();
		if (definedJob == null) {
			return;
		}
		DBWritable.Action action = getAction();

		int maxLevel = 0;
		DMLReport dr = (DMLReport) c.getAttribute(DMLReport.class);
		if (dr != null) {
			// 通知被执行的单元格
			ColumnRow cp = (ColumnRow) c.getAttribute(ColumnRow.class);
			// setCurrentColumnRow receives the related cells and the action; the level it returns
			// decides below whether the action must still run once here.
			maxLevel = dr.setCurrentColumnRow(calculateRelatedColumnRows(getPropertyMap()), cp, c, action, maxLevel);
		}
		// With no DMLReport, or a returned level of zero or less, the action runs a single time
		// with row index 0.
		if (maxLevel <= 0) {
			action.run(0, c, 0);
		}
		doFinish(c);
	}

	protected abstract DBWritable.Action getAction();

	protected abstract void doFinish(Calculator c) throws Exception;

	protected abstract boolean checkValid(Class<?> c);

	protected FinishJob createFinishJob() {
		// A blank class name, a class rejected by checkValid, or any loading or instantiation
		// error is logged or skipped and yields null rather than throwing.
		if (StringUtils.isBlank(getClassName())) {
			return null;
		}
		try {
			Class definedVerifyJobClass = GeneralUtils.classForName(getClassName());
			if (checkValid(definedVerifyJobClass)) {
				fields = definedVerifyJobClass.getDeclaredFields();
				return (FinishJob) definedVerifyJobClass.newInstance();
			} else {
				FRLogger.getLogger().error(getClassName() + Inter.getLocText("Implement-Description"));
			}

		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}

		return null;
	}

	protected ListMap getValues4Action(int rownum, Calculator calc) throws Exception {
		// Returns null until createFinishJob has produced both the instance and its fields.
		if (definedJob == null || fields == null) {
			return null;
		}
		ListMap values = new ListMap(getPropertyMap().size());
		Object value = null;
		String filedName = null;
		// The first pass converts properties named like a declared field to that field's type and
		// writes them into the job instance. The second pass adds the remaining properties,
		// converted without a field, so the returned map holds every property exactly once.
		for (int i = 0; i < fields.length; i++) {
			filedName = fields[i].getName();
			if (getPropertyMap().containsKey(filedName)) {
				value = dealPropertyValue(calc, getPropertyMap().get(filedName), fields[i]);
				StableUtils.setPrivateFieldValue(definedJob, filedName, value);
				values.put(filedName, value);
			}
		}
		Iterator propertyKeys = getPropertyMap().entrySet().iterator();
		while (propertyKeys.hasNext()) {
			Map.Entry keyValue = (Map.Entry) propertyKeys.next();
			if (!values.containsKey(keyValue.getKey())) {
				values.put(keyValue.getKey(), dealPropertyValue(calc, keyValue.getValue(), null));
			}
		}
		return values;
	}

	protected Object dealPropertyValue(Calculator calc, Object valueObject, Field field) throws Exception {
		Object value = valueObject;
		// index stays -1 unless needConvert accepts the value and it refers to exactly one cell.
		// In that case index is that cell's evaluated value as an int, and the result is wrapped
		// in a SubmitJobValue below instead of being converted.
		int index = -1;
		if (valueObject instanceof ColumnRowRelated) {
			if (needConvert(valueObject, field)) {
				ColumnRowRelated cc = (ColumnRowRelated) valueObject;
				ColumnRow[] cr = cc.getRelatedColumnRows();
				if (cr != null && cr.length == 1) {
					index = GeneralUtils.objectToNumber(calc.eval(cr[0].stateDescription()), false).intValue();
				}
			}

			// A cell reference is replaced by the cell's value and a formula by its result; other
			// ColumnRowRelated objects pass through unchanged.
			if (value instanceof ColumnRow) {
				value = calc.resolveVariable(value);
			} else if (value instanceof FormulaProvider) {
				value = calc.evalValue((FormulaProvider) value);
			}

		}
		// Conversion goes by the field type's simple name. For example, a resolved value "12"
		// becomes Integer 12 for an Integer field, while for a Boolean field any text other than
		// "true" (ignoring case) becomes false. Types not listed keep the value as it is.
		if (index == -1 && field != null) {
			if (value == null) {
				return null;
			}
			String simpleClassName = field.getType().getSimpleName();
			if ("String".equals(simpleClassName)) {
				value = value.toString();
			} else if ("Integer".equals(simpleClassName)) {
				value = new Integer(value.toString());
			} else if ("Double".equals(simpleClassName)) {
				value = new Double(value.toString());
			} else if ("Boolean".equals(simpleClassName)) {
				value = Boolean.valueOf(value.toString());
			} else if ("Date".equals(simpleClassName)) {
				value = DateUtils.object2Date(value, false);
			}

		} else {
			// Reached when index was set, or when no field is known, as for properties handled in
			// the second pass; those are wrapped with index -1.
			value = new SubmitJobValue(value, index);
		}
		return value;
	}

	/**
	 * True for a bare cell reference, or for a formula that is a single reference such as "=B12".
	 * In both cases there must be no target field, or the field type's name must contain
	 * "JobValue".
	 */
	private boolean needConvert(Object value, Field field) {
		if (value instanceof ColumnRow
				|| (value instanceof FormulaProvider && ((FormulaProvider) value).getContent().matches("^=[a-zA-Z]+\\d+$"))) {
			if (field == null || field.getType().getName().contains("JobValue")) {
				return true;
			}
		}
		return false;
	}

	public void readXML(XMLableReader reader) {
		// An attribute event starts a fresh read, so properties from an earlier read are dropped
		// before child elements add new ones.
		if (reader.isAttr()) {
			getPropertyMap().clear();
		}
		if (reader.isChildNode()) {

			if (reader.getTagName().equals("ClassAttr")) {
				String className = null;
				if (StringUtils.isNotBlank(className = reader.getAttrAsString("className", null))) {
					this.setClassName(className);
				}
			} else if ("Property".equals(reader.getTagName())) {
				final String name = reader.getAttrAsString("name", null);
				if (StringUtils.isNotBlank(name)) {
					reader.readXMLObject(new XMLReadable() {

						public void readXML(XMLableReader child) {
							if (child.isChildNode()) {
								// A ColumnRow child stores a cell reference built from its column
								// and row attributes, each defaulting to 0. An "O" child stores a
								// general object read by GeneralXMLTools.
								if ("ColumnRow".equals(child.getTagName())) {
									int maxCol = child.getAttrAsInt("column", 0);
									int maxRow = child.getAttrAsInt("row", 0);
									getPropertyMap().put(name, ColumnRow.valueOf(maxCol, maxRow));
								} else if ("O".equals(child.getTagName())) {
									Object value = GeneralXMLTools.readObject(child);
									getPropertyMap().put(name, value);
								}
							}
						}
					});
				}

			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (StringUtils.isNotBlank(getClassName())) {
			writer.startTAG("ClassAttr").attr("className", getClassName()).end();
		}

		Iterator propertyKeys = getPropertyMap().entrySet().iterator();
		while (propertyKeys.hasNext()) {
			Map.Entry keyValue = (Map.Entry) propertyKeys.next();
			String key = (String) keyValue.getKey();
			Object value = keyValue.getValue();
			// Each property becomes one Property element named by its key; a ColumnRow is written
			// in the cell form that readXML parses back.
			writer.startTAG("Property").attr("name", key);
			if (value instanceof ColumnRow) {
				StableXMLUtils.writeColumnRow(writer, (ColumnRow) value);
			} else {
				GeneralXMLTools.writeObject(writer, value);
			}
			writer.end();
		}
	}

	/**
	 * 克隆。
	 * 
	 * @return 克隆的对象。
	 * @throws CloneNotSupportedException
	 */

	public Object clone() throws CloneNotSupportedException {
		// The copy gets its own clone of the property map, so replacing entries there leaves this
		// job's map alone. definedJob and fields are copied by reference, since Object.clone is
		// shallow.
		AbstractClassJob cv = (AbstractClassJob) super.clone();

		cv.propertyMap = (ListMap) this.propertyMap.clone();

		return cv;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof AbstractClassJob) {
			AbstractClassJob cj = (AbstractClassJob) object;
			// Only the class name and the properties are compared; the loaded instance and its
			// fields play no part.
			return ComparatorUtils.equals(cj.className, this.className) && ComparatorUtils.equals(cj.propertyMap, this.propertyMap);
		}
		return false;
	}
}
