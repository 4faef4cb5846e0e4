/*
 * A chart widget that owns a chart collection, renders it to JSON for display and serializes it to
 * XML after the parent's fields. createAttrResult evaluates the chart's dependence formulas and
 * stores the non-null results in depJSONObject. createJSONConfig then emits that object as
 * dependPara, so it only carries data if createAttrResult ran first; before that it is null.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ChartEditor extends Widget implements BaseChartEditor {
	private BaseChartCollection chartCollection;
	private JSONObject depJSONObject;
	
	public  ChartEditor() {
		this.chartCollection = new ChartCollection();
	}
	
	/**
	 * 添加图表
	 * @param chart 图表
	 */
	public void addChart(BaseChart chart) {
		this.chartCollection.addChart(chart);
	}

	
	@Override
	public String getXType() {
		return "chartwidget";
	}

	public boolean isEditor(){
		return false;
	}

      

	public BaseChartCollection getChartCollection() {
		return this.chartCollection;
	}
  	
	/**
	 * 设置图表集
	 * @param chartCollection 图表集
	 */
	public void resetChangeChartCollection(BaseChartCollection chartCollection) {
		this.chartCollection=chartCollection;
	}
	public String[] supportedEvents() {
		return new String[]{
			// 现在容器没有事件
		};
	}

	public JSONObject createJSONConfig2Show(int width , int height , Repository repository , Calculator calculator) throws JSONException {
		// The widget name is copied into the collection's ID on every render, so a renamed widget
		// is picked up the next time it is shown.
		this.chartCollection.setID(this.getWidgetName());//把控件名传给图表
		return chartCollection.createChartPainterJustTableDataAndDealFormual(calculator, width, height).createJSONConfig(repository, width, height);
	}

	public void createAttrResult(Calculator calculator, JSONObject jo,JSONObject chartJSON) {
		// Each dependence name is evaluated, and names whose result equals Primitive.NULL are
		// dropped. For example, dependence "area" evaluating to "North" yields
		// {"para":{"AREA":"North"}}, stored in jo under the upper-cased widget name.
		String[] tempdep = this.chartCollection.getDependence(calculator);
		this.depJSONObject = new JSONObject();
		JSONObject dep_para = new JSONObject();
		try {
			// "para" is attached before it is filled, so entries added before a failure still
			// appear in depJSONObject.
			depJSONObject.put("para", dep_para);
			for (int i = 0; i < tempdep.length; i++) {
				Object result = calculator.eval(tempdep[i]);
				if(!ComparatorUtils.equals(result,Primitive.NULL)){
					dep_para.put(tempdep[i].toUpperCase(), result);
				}
			}
			jo.put(this.widgetName.toUpperCase(), this.depJSONObject);
		} catch (Exception e) {
			// Evaluation or JSON failures are logged and swallowed; jo is then left without this
			// widget's entry.
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	/**
	 * 生成json配置信息
	 * @param repository 参数仓库
	 * @param calculator 参数收集器
	 * @return json配置信息
	 * @throws JSONException
	 */
	public JSONObject createJSONConfig(Repository repository,Calculator calculator) throws JSONException {
		JSONObject jo = super.createJSONConfig(repository , calculator);
		jo.put("valueDependence", this.chartCollection.getDependence(calculator));
		jo.put("dependPara", this.depJSONObject);
		return jo;
	}

	/**
	 * 需要存储的信息
	 * @param writer xml打印输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// The chart collection is written right after the parent's XML, and readXML reads it back
		// in the same order.
		this.chartCollection.writeXML(writer);
	}
	
	/**
	 * 需要读取的信息
	 * @param reader xml流读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		this.chartCollection.readXML(reader);
	}
}
