/*
 * A combo box backed by a dictionary of model/view pairs. It translates values in both directions,
 * builds a default-value JSON with a capped option list, pages filtered options for client
 * requests and persists the dictionary and widget value to XML. When alwaysReload is set or the
 * request asks for a reload, lookups push the request's parameters and dependence values onto the
 * calculator as namespaces, then remove them. createValueResult leaves its default-value data in
 * joData, and the next createJSONConfig emits it once as controlAttr.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.data.DataBinding;
import com.fr.form.data.FilterComboBoxData;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * FRGUI的组合框.
 */
public class ComboBox extends CustomWriteAbleRepeatEditor implements DictionaryContainer, DataControl {
	/**
	 * A null dictionary means no options: dependence, createJSONData and the default-value data
	 * return early for it.
	 */
	protected Dictionary mvList;
	private Map dependenceMap = null;
	protected boolean previewLimitData = false; //是否仅在预览的时候限制数据的条数

	/**
	 * Caps the option list built alongside the default value; see the loop in
	 * createJSONDataByDefalutValue.
	 */
	private int defaultLimit = 500;
    /**
     * When true, every lookup resets the dictionary and pushes namespaces even without a reload
     * request parameter.
     */
    private boolean alwaysReload = false;

	private WidgetValue widgetValue;

	/**
	 * Filled by createValueResult and cleared by the next createJSONConfig after it is emitted.
	 */
	private JSONObject joData; //获得值的时候使用

	/**
	 * 获取依赖的map
	 * @return 返回map
	 */
	public Map getDependenceMap() {
		return dependenceMap;
	}

	/**
	 * 设置依赖的map
	 * @param map map 设置的map参数
	 */
	public void setDependenceMap(Map map) {
		this.dependenceMap = map;
	}

	/**
	 * 生成xtype
	 * @return 返回生成的xtype
	 */
	public String getXType() {
		return "combo";
	}

	/**
	 * 获取值的类型
	 * @return 值的类型
	 */
	public int[] getValueType() {
		return new int[] {
			1,
			2,
			3
		};
	}

	/**
	 * 设置值
	 * @param widgetValue 控件值
	 */
    public void setWidgetValue(WidgetValue widgetValue) {
    	this.widgetValue = widgetValue;
    }

    /**
     * 获取widgetValue
     * @return 描述值
     */
    public WidgetValue getWidgetValue(){
    	return this.widgetValue;
    }

	/**
	 * 设置dic
	 * @param mvList 字典集合
	 */
	public void setDictionary(Dictionary mvList) {
		this.mvList = mvList;
	}

	/**
	 * 获取字典
	 * @return 字典
	 */
	public Dictionary getDictionary() {
		return this.mvList;
	}

	/**
	 * 获取显示值
	 * @param v 值
	 * @param informationCollector 收集器
	 * @param session 关于seesion的设置
	 * @param request 请求
	 * @return 显示值
	 */
	public Object getViewValue(Object v, Calculator informationCollector, SessionIDInfor session, HttpServletRequest request) {
		// The first entry whose model or view equals v gives its view; null if none does. For
		// example, with entry (1, "One"), both v=1 and v="One" return "One".
		Iterator iter =  getEntrysIterator(informationCollector, session, request);
		while(iter.hasNext()){
			Dictionary.MV mv = (Dictionary.MV) iter.next();
			if(ComparatorUtils.equals(mv.getModel(),  v) || ComparatorUtils.equals(mv.getView(),  v)){
				return mv.getView();
			}
		}
		return null;
	}

  	/**
  	 * 转换成模型值.
  	 * @param v 值
  	 * @param informationCollector 收集器
  	 * @param session session
  	 * @param request 请求
  	 * @return 值
  	 */
  	public Object getModuleValue(Object v, Calculator informationCollector, SessionIDInfor session, HttpServletRequest request) {
  		// Same matching as getViewValue, but returns the entry's model.
  		Iterator iter =  getEntrysIterator(informationCollector, session, request);
  		while(iter.hasNext()){
  			Dictionary.MV mv = (Dictionary.MV) iter.next();
  			if(ComparatorUtils.equals(mv.getModel(),  v) || ComparatorUtils.equals(mv.getView(),  v)){
  				return mv.getModel();
  			}
  		}
  		return null;
  	}

  	/**
  	 * 获取迭代器
  	 * @param informationCollector 收集器
  	 * @param session session
  	 * @param request 请求
  	 * @return 迭代器
  	 */
  	private Iterator getEntrysIterator(Calculator informationCollector, SessionIDInfor session, HttpServletRequest request){
        List list = null;
        // A failure while pushing namespaces is printed, and the lookup goes ahead with the
        // calculator as it was.
        try {
            list = addParameterAndDependenceNameSpaces(informationCollector, session, request);
        } catch(Exception e) {
            e.printStackTrace();
        }

  		Iterator iter =  getDictionary().entrys(informationCollector);

  		// The namespaces are removed as soon as entrys returns, before the caller walks the
  		// iterator.
  		removeParameterAndDependenceNameSpaces(informationCollector, list);
  		return iter;
  	}
	/**
	 * 获取依赖
  	 * @param informationCollector 收集器
	 * @return 依赖数据
	 */
	public String[] dependence(Calculator informationCollector) {
		if(mvList == null){
			return new String[]{};
		}else{
			return mvList.getDependence(informationCollector);
		}
	}

	/**
	 * 返回JSONObject
	 * @param v 对象
	 * @param informationCollector 收集器
	 * @return json
	 * @throws Exception
	 */
	private JSONObject createJSONDataByDefalutValue(Object v, Calculator informationCollector) throws Exception{
		// joData is rebuilt on each call; a null value is stored as "".
		joData = new JSONObject();
		joData.put("value", v == null ? "" :v);

		// A null or empty default value produces only the value, with no "data" list.
		if(v == null || v.toString().length() == 0) {
			return joData;
		}
		if(mvList == null){
			return joData;
		}else{
			JSONArray ja = new JSONArray();
			int limit = defaultLimit;
			boolean hasValue = false;
			mvList.reset();
			Iterator iter =  mvList.entrys(informationCollector);
			Set removeRepeatTempSet = new HashSet();
			int dataSize = 0;
			// Once dataSize reaches limit and the default value has been seen, one more entry is
			// read and the loop then stops. If the value has not been seen yet, reading continues
			// past the limit until it is found or the entries run out. So with limit 500 and the
			// value first seen at the 700th added entry, about 701 entries are returned.
			int remain = 1;//限制放入的数据最多比limit多一个

			while(iter.hasNext()){
				if(dataSize >= limit && hasValue){
					if(remain == 0) {
						break;
					} else {
						remain--;
					}
				}
				Dictionary.MV mv = (Dictionary.MV)iter.next();
				Object model = mv.getModel();
				Object view = mv.getView();
				// hasValue is set even when this entry is later skipped as empty or duplicate.
				if(ComparatorUtils.equals(v, model) || ComparatorUtils.equals(v, view)){
					hasValue = true;
				}
				//value等于null或者为空，直接过滤掉
				if(!StringUtils.isNotEmpty(FieldEditor.toJSONString(view))){
					continue;
				}
				if (isRemoveRepeat()) {
					// Duplicates are detected by the entry's own equals and hashCode.
					if (removeRepeatTempSet.contains(mv)) {
						continue;
					}else {
						removeRepeatTempSet.add(mv);
					}
				}
				ja.put(new JSONObject().put("value", mv.getModel()).put("text", view));
				dataSize++;
			}

			joData.put("data", ja);
			return joData;
		}
	}

	/**
	 * 创建json数据
	 * @param sessionID session id
	 * @param informationCollector 收集器
	 * @param request 请求
	 * @return 请求数据
	 * @throws Exception 异常
	 */
	public JSONArray createJSONData(SessionIDInfor sessionID, Calculator informationCollector, HttpServletRequest request) throws Exception{
		String startINDEX = WebUtils.getHTTPRequestParameter(request, "startIndex");
		String limitINDEX = WebUtils.getHTTPRequestParameter(request, "limitIndex");
		String filter = WebUtils.getHTTPRequestParameter(request,"filter");
		int startIndex = 0;
		int limitIndex = 0;
		try {
			startIndex = Integer.valueOf(startINDEX);
			// Both indexes stay 0 when missing or not numeric. If startIndex fails to parse,
			// limitIndex is not parsed either.
			limitIndex = Integer.valueOf(limitINDEX);
		} catch(Exception e){}
		// Filtered entries are appended after whatever the parent returns.
		JSONArray jsonArray = super.createJSONData(sessionID, informationCollector, request);
		if(mvList == null) {
			return jsonArray;
		}
		List list = addParameterAndDependenceNameSpaces(informationCollector, sessionID, request);
        filterAndPutData(informationCollector, jsonArray, limitIndex, startIndex, filter);
		removeParameterAndDependenceNameSpaces(informationCollector, list);
		return jsonArray;
	}

	/**
	 * 移除参数和依赖命名空间
	 * @param informationCollector 收集器
	 * @param list 命名空间集合
	 */
	private void removeParameterAndDependenceNameSpaces(Calculator informationCollector, List<NameSpace> list){
        for(NameSpace ns:list){
        	informationCollector.removeNameSpace(ns);
        }
	}

	/**
	 * 添加参数和依赖命名空间
	 * @param informationCollector 收集器
	 * @param sessionID session id
	 * @param request 请求
	 * @return 命名空间集合
	 * @throws Exception 异常
	 */
	private List<NameSpace> addParameterAndDependenceNameSpaces(Calculator informationCollector, SessionIDInfor sessionID, HttpServletRequest request) throws Exception{
		List<NameSpace> list = new ArrayList<NameSpace>();
		NameSpace queryNameSpace  = null;
		NameSpace dependenceNameSpace = null;
        // Nothing is pushed and the dictionary is not reset unless alwaysReload is set or the
        // request's reload parameter is "true", in any case. The query namespace comes from the
        // session's execute parameters, and the dependence one from the CJK-decoded dependence
        // parameter. Both are recorded so the caller can remove them.
        if(alwaysReload ||"true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "reload"))){
        	mvList.reset();
        	queryNameSpace = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
            dependenceNameSpace =  new FieldEditor.DependenceNameSpace(CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(request, "dependence")));//JSON解析是Unicode编码
            informationCollector.pushNameSpace(queryNameSpace);
            informationCollector.pushNameSpace(dependenceNameSpace);
            list.add(queryNameSpace);
            list.add(dependenceNameSpace);
        }
        return list;
	}

    /**
     * 大数据下重载，实现数据的过滤返回
     * @param info 收集器
     * @param jsonArray 返回值
     * @param limitIndex 限制数量
     * @param startIndex 开始下标
     * @param filter 过滤
     * @throws Exception 异常时抛出
     */
    protected void filterAndPutData(Calculator info, JSONArray jsonArray, int limitIndex, int startIndex, String filter) throws Exception {
        // Subclasses override this to change filtering. Note that the index arguments reach
        // FilterComboBoxData as start first, then limit.
        FilterComboBoxData.filterAndPutData(info, jsonArray, startIndex, limitIndex, filter,isRemoveRepeat(),mvList,null);
    }

	/**
	 * 生成默认值
	 * @param control	依赖控件
	 * @param informationCollector 收集器
	 * @param jsonObject json对象
	 * @param chartJSON 图表json
	 */
	public void createValueResult(DataControl control, Calculator informationCollector, JSONObject jsonObject, JSONObject chartJSON) {
		Object defaultValue = null;
        // An empty WidgetValue is created on demand so a default can always be evaluated; writeXML
        // does the same.
        if(this.widgetValue == null){
        	this.widgetValue = new WidgetValue();
        }

		// The info tells the value whether this widget is a ComboCheckBox and whether repeats are
		// removed.
		defaultValue = this.widgetValue.createAttrResult(
				new WidgetValue.WidgetValueInfo(getWidgetName(),(this instanceof ComboCheckBox),isRemoveRepeat()),
				informationCollector, chartJSON );
		try {
			// Stored under the upper-cased widget name. The same data stays in joData for the next
			// createJSONConfig, and failures are logged.
			jsonObject.put(this.widgetName.toUpperCase(), createJSONDataByDefalutValue(defaultValue, informationCollector));
		} catch (Exception e) {
	    	FRContext.getLogger().error(e.getMessage(), e);
		}
	}


	/**
	 * 生成json配置信息.
	 * @param repository	参数仓库
	 * @param informationCollector	参数收集器
	 * @return json配置信息的JSONObject对象
	 * @throws JSONException	JSON异常
	 */
	public JSONObject createJSONConfig(Repository repository,Calculator informationCollector) throws JSONException {
		JSONObject jo = super.createJSONConfig(repository, informationCollector);
		jo.put("autoMode", true);
		jo.put("mode", "remote");

		String[] dependence = dependence(informationCollector);
    	if(!ArrayUtils.isEmpty(dependence)){
    		jo.put("dependence", dependence);
    	}
    	if(joData != null){
    		jo.put("controlAttr", joData);
    		// Cleared after use, so a second config call omits controlAttr unless
    		// createValueResult runs again.
    		joData = null;
    	}
		return jo;
	}

	/**
	 * 将XML中内容解析出来.
	 * @param reader  流处理.
	 */
    public void readXML(XMLableReader reader) {
		super.readXML(reader);
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            // The "Dictionary", "MVList" and "Dict" tags all load the dictionary. "text" yields a
            // constant value, and "databinding" a binding parsed from the element text.
            if(tagName.equals("Dictionary") || tagName.equals("MVList")){
            	mvList = DataCoreXmlUtils.readXMLDictionary(reader);
            }else if("Dict".equals(tagName)){
                mvList =  DataCoreXmlUtils.readXMLDictionary(reader);
            }else if("widgetValue".equals(tagName)){
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if("text".equals(tagName)){
        		widgetValue = new WidgetValue(reader.getElementValue());
            }else if("databinding".equals(tagName)){
        		widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
	}

    protected void readDirectEditXML(XMLableReader reader) {
    	//老版本的直接编辑数据权限只有一个布尔值
    	if (!reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION()) {
    		setCustomData(Boolean.valueOf(reader.getElementValue()));
    	} else {
			super.readDirectEditXML(reader);
    	}
    }

	/**
	 * 写入字典和控件值
	 * @param writer  流处理.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if(mvList != null){
			// Written under "Dictionary", a tag readXML accepts.
			GeneralXMLTools.writeXMLable(writer, mvList, "Dictionary");
		}
		if(this.widgetValue == null){
			this.widgetValue = new WidgetValue();
		}
		this.widgetValue.writeXML(writer);

	}

	/**
	 * 对象相等条件
	 * @param obj  比较对象
	 * @return 方法比较的boolean值
	 */

	public boolean equals(Object obj) {
		return (obj instanceof ComboBox) &&
			   super.equals(obj) &&
			   ComparatorUtils.equals(mvList, ((ComboBox)obj).mvList)&&
			   dependenceMap == ((ComboBox)obj).dependenceMap&&
			   ComparatorUtils.equals(this.widgetValue, ((ComboBox)obj).widgetValue);
	}

	/**
	 * 克隆方法
	 * @return 里面copy的对象
	 * @throws java.lang.CloneNotSupportedException 支持异常则抛出异常。
	 */

	public Object clone() throws CloneNotSupportedException{
		ComboBox cb = (ComboBox)super.clone();
		if(mvList != null){
			// Only the dictionary is cloned here, so the copy does not share its entries with the
			// original.
			cb.mvList = (Dictionary)mvList.clone();
		}
		return cb;
	}
}
