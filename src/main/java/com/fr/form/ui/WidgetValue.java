/*
 * Holds a form control's value, which may be a plain object, a Formula, a DataBinding to a
 * data-source column or a DataTableConfig, and turns it into what the page receives.
 * createAttrResult resolves the value against a calculator, evaluating formulas and reading bound
 * columns, and caches the outcome with a calculated flag. The next createJSONConfig sends that
 * cached result once and clears the flag; otherwise it sends the raw value. The static helpers
 * coerce a raw value to one of a control's allowed types, collect dependencies and write a
 * control's result into a result object keyed by its upper-cased name.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.data.core.DataCoreUtils;
import com.fr.form.data.DataBinding;
import com.fr.form.data.DataTableConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class WidgetValue implements XMLable {
	private static final long serialVersionUID = -2725281684697677231L;
	
	public static final String XML_TAG = "widgetValue";
	private Object value;

    //对于一些公式的计算结果做相应
    private Object calculatedValue;
    private boolean calculated;

    public WidgetValue() {}

    public WidgetValue(Object o) {
        value = o;
    }


    /**
     * Only text starting with '=' is evaluated, and an evaluation error returns the text
     * unchanged; plain text such as "abc" is returned as is.
     */
    public static Object text2Config(String s, CalculatorProvider c) {
        if (StringUtils.isNotEmpty(s) && s.charAt(0) == '=') {
            try {
                return c.eval(s);
            } catch (UtilEvalError error) {
                return s;
            }
        }
        return s;
    }

    /**
     * If none of the control's value types accepts the value, the control gets an empty
     * WidgetValue with a null value instead of the raw one.
     */
    public static void convertWidgetValue(DataControl dc, Object value) {
        //兼容上次在控件属性中设置WidgetValue
        WidgetValue widgetValue = new WidgetValue(value);
        if (!containConvertType(dc.getValueType(), widgetValue, dc)) {
            widgetValue = new WidgetValue();
        }
        dc.setWidgetValue(widgetValue);
    }

    // 依次尝试：公式(3)、数字(0)、布尔(5)、日期(4)、字符串(1)
    private static boolean containConvertType(int[] convertTypes, WidgetValue wv, DataControl dc) {
        // The || chain stops at the first cast that succeeds, and that cast has already replaced
        // wv's value with the converted object. For example, "true" with types {0, 5} fails
        // Double.valueOf and becomes Boolean.TRUE. castToString always succeeds, so listing type 1
        // accepts any value. The date case takes its pattern from dc treated as a DateEditor.
        if ((ArrayUtils.contains(convertTypes, 3) && wv.castToFormula())
                || (ArrayUtils.contains(convertTypes, 0) && wv.castToDouble())
                || (ArrayUtils.contains(convertTypes, 5) && wv.castToBoolean())
                || (ArrayUtils.contains(convertTypes, 4) && wv.castToDate(((DateEditor)dc).getFormatText()))
                || (ArrayUtils.contains(convertTypes, 1) && wv.castToString())) {
            return true;
        }
        return false;
    }

    private boolean castToDouble() {
        if (value instanceof Double) {
            return true;
        }
        Double d = null;
        try {
            // Double.valueOf trims surrounding whitespace, so " 7 " becomes 7.0. Any failure, such
            // as "abc", returns false and leaves value as it was.
            d = Double.valueOf(value.toString());
        } catch (Exception e) {
            return false;
        }
        value = d;
        return true;
    }

    private boolean castToFormula() {
        if (value instanceof Formula) {
            return true;
        }
        if (StableUtils.canBeFormula(value.toString())) {
            value = new Formula(value.toString());
            return true;
        }
        return false;
    }



    private boolean castToBoolean() {
        if (value instanceof Boolean) {
            return true;
        }
        // Only the exact lower-case strings "true" and "false" qualify, so "TRUE" fails here and
        // the chain moves on to the next type.
        if (ComparatorUtils.equals(value.toString(),"true") || ComparatorUtils.equals(value.toString(),"false")) {
            value = new Boolean(value.toString());
        } else {
            return false;
        }
        return true;
    }

    private boolean castToDate(String formatString) {
        if (value instanceof Date) {
            return true;
        }
        Date date = null;
        try {
            // Builds a new SimpleDateFormat on each call with the control's pattern. A
            // ParseException returns false and leaves value unchanged.
            date = new SimpleDateFormat(formatString).parse(value.toString());
            if (date == null) {
                return false;
            }
            value = date;
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private boolean castToString() {
        // Always succeeds, which is why the string case is tried last as the catch-all.
        value = value.toString();
        return true;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String toString() {
        if (this.value == null){
            return "";
        } else {
            return this.value.toString();
        }
    }


    public String[] getDependence(Calculator c) {
        return BaseUtils.getDependence(value, c);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A DataBinding is written as element text, which readXML turns back into a binding with
        // DataBinding.String2DataBinding.
        if (this.value instanceof DataBinding){
            writer.startTAG("databinding").textNode(this.getValue().toString()).end();
        } else if (this.value instanceof DataTableConfig) {
            GeneralXMLTools.writeXMLable(writer, (DataTableConfig)this.value, "tableDataConfig");
            ((DataTableConfig) value).writeXML(writer);
        } else{
            GeneralXMLTools.writeObject(writer, this.value);
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        // Called once per child node; a tag not listed below leaves value as it was.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("O".equals(tagName)){
                this.value = GeneralXMLTools.readObject(reader);
            } else if (ComparatorUtils.equals("tableDataConfig", tagName)) {
                this.value = new DataTableConfig();
                reader.readXMLObject((XMLReadable) this.value);
            } else if ("databinding".equals(tagName)){
                value = DataBinding.String2DataBinding(reader.getElementValue());
            }
        }
    }

    public boolean equals(Object obj) {
        // Only the value is compared; the calculated cache is ignored.
        return obj instanceof WidgetValue
                && ComparatorUtils.equals(value, (((WidgetValue) obj).value));
    }

    // 值支持FCloneable时一并克隆
    public Object clone() throws CloneNotSupportedException {
        // An FCloneable value is cloned so the copy can change it separately; any other value
        // object stays shared between the two.
        WidgetValue wv = (WidgetValue) super.clone();
        if (value instanceof FCloneable) {
            wv.value = ((FCloneable) (value)).clone();
        }
        return wv;
    }


    public void createJSONConfig(JSONObject jo, Calculator c) {
        // A cached result from createAttrResult takes priority but is used only once. The flag is
        // cleared before writing, so a later call with no new createAttrResult takes the raw-value
        // branch. Dependencies are sent only on this branch.
        if (this.calculated) {
            this.calculated = false;
            try {
                jo.put("value", this.calculatedValue);
                String[] valueDependence = this.getDependence(c);
                if (!ArrayUtils.isEmpty(valueDependence)) {
                    jo.put("valueDependence", valueDependence);
                }

                if (this.value instanceof DataBinding){
                    // The binding's string form is parsed into a JSON object so the page gets its
                    // fields rather than a string.
                    jo.put("Databinding", new JSONObject(this.getValue().toString()));
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e.getCause());
            }
        } else {
            try {
                if (this.value instanceof DataBinding){
                    jo.put("Databinding", new JSONObject(this.getValue().toString()));
                } else if (this.value instanceof Formula) {
                    // The formula's content goes through text2Config, so content without a leading
                    // '=' is sent as text, and a failed evaluation also sends the text.
                    jo.put("value", WidgetValue.text2Config(((Formula) this.value).getContent(), c));
                } else if (this.value != null) {
                    // A null value adds no value key at all.
                    jo.put("value", this.value);
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e.getCause());
            }
        }
    }

    /**
     * Names which control to resolve and how. returnArray and removeRepeat only matter when a
     * bound column has more than one row.
     */
    public static class WidgetValueInfo {
        private String widgetName;
        private boolean returnArray;
        private boolean removeRepeat;

        public WidgetValueInfo(String widgetName){
            this(widgetName, false, false);
        }

        public WidgetValueInfo(String widgetName, boolean returnArray, boolean removeRepeat){
            // Upper-cased here, so getWidgetName and the "$" lookups built from it always use the
            // upper-case name.
            this.widgetName = widgetName.toUpperCase();
            this.returnArray = returnArray;
            this.removeRepeat = removeRepeat;
        }

        public String getWidgetName() {
            return this.widgetName;
        }
    }



    /**
     * Precedence runs as follows: a non-empty default from a parameter-map namespace comes first.
     * If the stored value is empty, the calculator's $NAME variable is used next. Otherwise the
     * bound data, table config, text or raw value is used. If the list holds several parameter-map
     * namespaces, the last one found sets initialValue, even when its lookup gives null.
     */
    public Object createAttrResult(WidgetValueInfo info, Calculator c, JSONObject jo) {
        Object result = null;
        Object initialValue = null;
        try {
            //参数界面的 预览界面点击刷新时
            LinkedList linkedList = c.getNameSpaceList();
            for(int i = 0; i < linkedList.size(); i++){
                if(linkedList.get(i) instanceof ParameterMapNameSpace){
                    //会直接取到parameter map 的默认值
                    initialValue =  ((NameSpace)linkedList.get(i)).getVariable("$" + info.widgetName, c);
                }
            }
            if(initialValue != null && !StringUtils.isEmpty(Utils.objectToString(initialValue))){
                result = initialValue;
            }else if(this.getValue() == null || StringUtils.isEmpty(Utils.objectToString(this.getValue()))){
                // For a widget named "AREA" with no stored value, this evaluates "$AREA".
                result = c.eval("$" + info.widgetName);
            }else if(this.value instanceof DataBinding){
                result = calculatorDataBinding((DataBinding)this.value, c, jo, info);
            } else if (this.value instanceof DataTableConfig) {
                result = ((DataTableConfig) this.value).createAttrResult(c);
            }else if(this.value instanceof String){
                result = BaseUtils.textToString((String)this.value);
            }else{
                result = this.value;
            }
        } catch (UtilEvalError utilEvalError) {
            // After an evaluation error the result stays null and setAttrResult still caches it as
            // the empty string.
            FRContext.getLogger().error(utilEvalError.getMessage(), utilEvalError);
        }
        return setAttrResult(info, c, jo, result);
    }

    //处理控件中的公式
    private Object setAttrResult(WidgetValueInfo info, Calculator c, JSONObject jo,Object result){
        // A Formula result, such as a parameter default, is evaluated again here. If that fails,
        // the Formula object itself is returned and cached.
        if(result instanceof Formula){
            try {
                Formula formula = (Formula)result;
                result = c.eval(formula);
            } catch (UtilEvalError utilEvalError) {
                FRContext.getLogger().error(utilEvalError.getMessage(), utilEvalError);
            }
        }
        this.calculatedValue = result == null ? "" : result;
        this.calculated = true;
        return result;
    }


    //表单组件，对tableData的重命名
    public void renameTableData (String tableDataName, String newTableDataName){
    	// Only a binding or table config whose source name equals the old name changes; any other
    	// value is left alone.
    	if (this.value instanceof DataBinding) {
    		DataBinding binding = (DataBinding)this.value;
    		if (ComparatorUtils.equals(binding.getDataSourceName(), tableDataName)) {
    			binding.setDataSourceName(newTableDataName);
    		}
    	} else if (this.value instanceof DataTableConfig) {
            DataTableConfig dataTableConfig = (DataTableConfig) this.value;
            if (ComparatorUtils.equals(dataTableConfig.getTableDataName(), tableDataName)) {
                dataTableConfig.setTableName(newTableDataName);
            }
        }
    }
    
    /**
     * 得到控件显示的值
     * @return 显示的值
     */
    public String getDisplayValue(){
    	// String values go through BaseUtils.textToString, the same as the String branch of
    	// createAttrResult, so both give the same text.
    	if(this.value instanceof String){
    		return BaseUtils.textToString((String)this.value);
    	}
    	return this.value == null ? "" : this.value.toString();
    }

    private boolean isValueEmpty(Object value){
        // Primitive.NULL counts as empty alongside null and "", so all three are dropped when
        // repeats are removed.
        return value == null || ComparatorUtils.equals(value, "") || value == Primitive.NULL ;
    }

    /**
     * 对报表块和控件的DataBinding进行计算
     * @param o databinding对象
     * @param c 计算器
     * @param jo jsonObject
     * @return 值
     */
    private Object calculatorDataBinding(DataBinding o, Calculator c, JSONObject jo,WidgetValueInfo info) {
        // An invalid binding gives null. The data model for a source is fetched once and kept in
        // jo under the source name, so widgets bound to the same source share one lookup while jo
        // is reused.
        if(o.validate()){
            String dsName = ((DataBinding)o).getDataSourceName();
            if(!jo.has(dsName)){
                setDataBindingValue(dsName, c, jo);
            }

            try {
                DataModel dm = (DataModel)jo.get(dsName);
                Object result = null;

                try {
                    int rowCount = dm.getRowCount();
                    if(rowCount > 0 ){
                        for(int i = 0,size = dm.getColumnCount(); i<size; i++){
                            // Column names are trimmed before comparing with the binding key, and
                            // the first matching column decides the result.
                            if(ComparatorUtils.equals(dm.getColumnName(i).trim(), ((DataBinding)o).getDataBindingKey())){
                                // An array is returned only when it is requested and there is more
                                // than one row; a single row returns its value, not a one-element
                                // array. For rows A, B, A, removeRepeat gives two elements in
                                // HashSet order; without it the result is [A, B, A].
                                if(info.returnArray && rowCount > 1){
                                    //去重
                                    if(info.removeRepeat){
                                        Set tmp = new HashSet();
                                        for(int j = 0; j < rowCount; j++){
                                            Object val = dm.getValueAt(j, i);
                                            if(!isValueEmpty(val)){
                                                tmp.add(val);
                                            }
                                        }
                                        result = tmp.toArray();
                                    } else {
                                        result = new Object[rowCount];
                                        for(int j = 0; j < rowCount; j++){
                                            ((Object[])result)[j] = dm.getValueAt(j, i);
                                        }
                                    }
                                } else {
                                    result = dm.getValueAt(0, i);
                                }
                                return result;
                            }
                        }
                    }

                } catch (Exception e) {
                    result = null;
                    FRContext.getLogger().error(e.getMessage(),e.getCause());
                }
                // Reached when there are no rows or no column matches, giving null, or after an
                // error was logged.
                return result;
            } catch (JSONException e) {
            }

        }
        return null;
    }

    private void setDataBindingValue(String dsName, Calculator c, JSONObject jo) {
        try {
            // 这里不能建dataSet，建了后面就取不到实时的ds了
            DataModel ds = DataCoreUtils.getLiveDataModel(c, dsName);
            if (ds == null) {
                // A missing source is stored as the empty model, so later bindings to it find an
                // entry with no rows instead of fetching again.
                ds = DataModel.EMPTY_DATAMODEL;
            }
            jo.put(dsName, ds);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static String[] getWidgetDependence(DataControl editor, Calculator calculator){
        // A control without a value starts from no dependencies; a FieldEditor then has its own
        // dependencies appended after the value's.
        String[] dep = editor.getWidgetValue() == null ? new String[0] : editor.getWidgetValue().getDependence(calculator);
        if (editor instanceof FieldEditor) {
            // 某些控件值是字段,所以需要依赖ds
            dep = (String[]) ArrayUtils.addAll(dep, ((FieldEditor) editor).dependence(calculator));
        }

        return dep;
    }

    public static void createWidgetValueResult(DataControl editor, Calculator calculator, JSONObject lastResult, JSONObject jo){
        // Controls with no WidgetValue add nothing to lastResult. Otherwise the result, or "" when
        // it is null, goes under the upper-cased widget name, and the call also fills the one-shot
        // cache that createJSONConfig uses.
        if (editor.getWidgetValue() == null) {
            return;
        }
        WidgetValueInfo info = new WidgetValueInfo(((Widget)editor).getWidgetName());
        Object calResult = editor.getWidgetValue().createAttrResult(info, calculator, jo);
        try {
            lastResult.put(info.getWidgetName(), calResult == null ? "" : calResult);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

}
