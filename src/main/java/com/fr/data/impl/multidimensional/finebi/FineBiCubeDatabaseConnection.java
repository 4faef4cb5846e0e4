/*
 * Holds the settings for a remote server reached over HTTP and sends it command requests. Each
 * request carries op, the user name, the password and a cmd, and is used to test a login, to open,
 * refresh or close a session, and to list packages, targets, dimensions and fields as JSON. The
 * request URL is built from host, port, web and servlet names on the first request through
 * getResponseMessage and then cached in path. createConnection stores the session id from the
 * reply, and later requests send it. The create* methods match comma-separated "table.field" names
 * and tree-node filter fields against the server's field lists to build JSON target, dimension and
 * condition objects.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.ParameterHelper;
import com.fr.base.TemplateUtils;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Instances are mutable and stateful: path and sessionID are filled in as requests run, so one
 * instance carries a single session across its calls.
 */
public class FineBiCubeDatabaseConnection implements Connection {

	
	/**
	 * Numeric codes written into the JSON payloads built below: target type, summary kind, sort
	 * direction and date grouping.
	 */
	public static final int BI_TARGET_NUMBER = 0;
	public static final int BI_TARGET_COUNT= 4;
	public static final int BI_SUMMARY_SUM = 0;
	public static final int BI_SORT_ASC = 0;
	public static final int BI_SORT_DESC = 1;
	public static final int BI_DATEGROUP_YMD = 0;
	public static final int BI_DATEGROUP_Y = 1;
	public static final int BI_DATEGROUP_S = 2;
	public static final int BI_DATEGROUP_M = 3;
	public static final int BI_DATEGROUP_W = 4;
	
    /**
     * Element name that readXML accepts and writeXML emits for the stored settings.
     */
    public static final String FINEBI_TAG = "FINEBIDatabaseAttr";
    
	/**
	 * Condition type codes sent by dealWithStringField for compare codes 10, 11, 6 and 8.
	 */
	private static final int BI_STRING_TYPE_LIKE = 4;
	private static final int BI_STRING_TYPE_NOTLIKE= 5;
	private static final int BI_STRING_TYPE_START= 6;
	private static final int BI_STRING_TYPE_END= 7;
	
    /**
     * Connection settings, empty by default; getResponseMessage concatenates the four address
     * parts into the request URL.
     */
    private String hostName = ""; 
    private String conPort = "";
    private String webName = "";
    private String servletName = ""; 
    private String user = "";
    private String password = "";
    /**
     * Cached base URL. Once it is non-blank, getResponseMessage reuses it, so later changes to
     * host, port, web or servlet name take effect only after setPath clears or replaces it.
     */
    private String path = "";
    /**
     * Null until createConnection reads it from the server's reply; later requests send it
     * unchanged in their sessionID argument.
     */
    private String sessionID = null;
    
    public FineBiCubeDatabaseConnection() {
    	
    }
    
    /**
     * path and sessionID keep their defaults, so the URL is built on the first request.
     */
    public FineBiCubeDatabaseConnection(String hostName, String conPort, String webName, String servletName, String user, String password) {
    	this.hostName = hostName;
         this.conPort = conPort;
         this.webName = webName;
         this.servletName = servletName;
         this.user = user;
         this.password = password;
    }
    
	/**
	 * Acts only when the reader is on a child element named FINEBI_TAG. An attribute that is
	 * absent keeps the current field value, and the stored password is decoded before it is set.
	 */
	public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (FINEBI_TAG.equals(tagName)) {
                String hostname, conport, webname, servletname, user, password;

                if ((hostname = reader.getAttrAsString("hostname", null)) != null) {
                    setHostName(hostname);
                }
                if ((conport = reader.getAttrAsString("conport", null)) != null) {
                    setConPort(conport);
                }
                if ((webname = reader.getAttrAsString("webname", null)) != null) {
                    setWebName(webname);
                }
                if ((servletname = reader.getAttrAsString("servletname", null)) != null) {
                    setServletName(servletname);
                }
                if ((user = reader.getAttrAsString("user", null)) != null) {
                    setUser(user);
                }
                if ((password = reader.getAttrAsString("password", null)) != null) {
                    setPassword(CodeUtils.passwordDecode(password));
                }
            }
        }
	}

	/**
	 * The password is encoded before it is written, and a null password is passed to attr as null.
	 * path and sessionID are not persisted.
	 */
	public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(FINEBI_TAG)
                .attr("hostname", hostName)
                .attr("conport", conPort)
                .attr("webname", webName)
                .attr("servletname", servletName)
                .attr("user", user)
                .attr("password", password == null ? null : CodeUtils.passwordEncode(password));

        writer.end();
	}

	/**
	 * No charset conversion or JDBC driver is involved: the charset and driver getters return null
	 * and the setters ignore their argument.
	 */
	public void setOriginalCharsetName(String charsetName) {
		
	}

	public String getOriginalCharsetName() {
		return null;
	}

	public String getNewCharsetName() {
		return null;
	}

	public String getDriver() {
		return null;
	}

	public void setNewCharsetName(String charsetName) {
		
	}

	/**
	 * Only the reply texts "ERROR_LOGIN" and "-1" raise an exception; any other reply counts as a
	 * successful test.
	 */
	public void testConnection() throws Exception {
		HashMap<String, String> argumentsMap = new HashMap<String, String>();
		argumentsMap.put("op", "fr_bi_third");
		argumentsMap.put("fsusername", user);
		argumentsMap.put("fspassword", password);
		argumentsMap.put("cmd", "test_connection");
		String response = this.getResponseMessage(argumentsMap);
		if (ComparatorUtils.equals(response, "ERROR_LOGIN")) {
			throw new Exception("ERROR_LOGIN");
		} else if (ComparatorUtils.equals(response, "-1")) {
			throw new Exception("CONNECT REFUSED");
		}
	}

	/**
	 * The result is always null. The effect that matters is the stored sessionID, which the list
	 * requests later send.
	 */
	public java.sql.Connection createConnection() throws Exception {
		HashMap<String, String> argumentsMap = new HashMap<String, String>();
		argumentsMap.put("op", "fr_bi_third");
		argumentsMap.put("fsusername", user);
		argumentsMap.put("fspassword", password);
		argumentsMap.put("cmd", "create_session");
		String response = this.getResponseMessage(argumentsMap);
		if (ComparatorUtils.equals(response, "ERROR_LOGIN")) {
			throw new Exception("ERROR_LOGIN");
		} else if (ComparatorUtils.equals(response, "ERROR_CREATE_SESSION")) {
			throw new Exception("ERROR_CREATE_SESSION");
		} else if (ComparatorUtils.equals(response, "-1")) {
			throw new Exception("CONNECT REFUSED");
		}
		// A JSON reply without "sessionID" leaves the field null. A reply that is not a JSON
		// object makes the JSONObject constructor throw.
		this.sessionID = new JSONObject(response).optString("sessionID", null);
		return null;
	}

	/**
	 * Uses path directly and does not build it, so a request through getResponseMessage must have
	 * run first. Only the HTTP status is checked; the body is ignored.
	 */
	public void closeConnection() throws Exception {
		HashMap<String, String> argumentsMap = new HashMap<String, String>();
		argumentsMap.put("op", "fr_bi_third");
		argumentsMap.put("fsusername", user);
		argumentsMap.put("fspassword", password);
		argumentsMap.put("cmd", "close_session");
		argumentsMap.put("sessionID", sessionID);
		int code = new HttpClient(path, argumentsMap).getResponseCode();
		if (code != 200) {
			throw new Exception("Method failed: " + code);
		}
	}
	/**
	 * Same request shape as closeConnection with cmd "update_session". It also needs path to be
	 * set already, and only a non-200 status counts as failure.
	 */
	public void updateConnection() throws Exception {
		HashMap<String, String> argumentsMap = new HashMap<String, String>();
		argumentsMap.put("op", "fr_bi_third");
		argumentsMap.put("fsusername", user);
		argumentsMap.put("fspassword", password);
		argumentsMap.put("cmd", "update_session");
		argumentsMap.put("sessionID", sessionID);
		int code = new HttpClient(path, argumentsMap).getResponseCode();
		if (code != 200) {
			throw new Exception("Method failed: " + code);
		}
	}

	/**
	 * Opens a new session on every call, so sessionID is replaced each time. Returns null when the
	 * reply is a login or timeout marker, when transport fails, or when the reply is not a JSON
	 * array.
	 */
	public JSONArray getAllPackages() throws Exception {
		this.createConnection();
		HashMap<String, String> argumentsMap = new HashMap<String, String>();
		argumentsMap.put("op", "fr_bi_third");
		argumentsMap.put("fsusername", user);
		argumentsMap.put("fspassword", password);
		argumentsMap.put("cmd", "get_all_package");
		argumentsMap.put("sessionID", sessionID);
		return this.getJSONData(argumentsMap);
	}
	
	/**
	 * A blank package name returns null without any request. A session that cannot be opened or
	 * refreshed is only logged, and the request is still sent with the current sessionID.
	 */
	public JSONArray getAllTargets(String packageName) {
		if (StringUtils.isBlank(packageName)) {
			return null;
		}
		try {
			if (StringUtils.isBlank(sessionID)) {
				createConnection();
			} else {
				updateConnection();
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		
		HashMap<String, String> argumentsMap = new HashMap<String, String>();
		argumentsMap.put("op", "fr_bi_third");
		argumentsMap.put("fsusername", user);
		argumentsMap.put("fspassword", password);
		argumentsMap.put("cmd", "get_all_targets");
		argumentsMap.put("sessionID", sessionID);
		argumentsMap.put("package_name", packageName);
		JSONArray targetDatas = this.getJSONData(argumentsMap);
		return targetDatas;
	}
	
	/**
	 * Refreshes the session but never creates one, so sessionID should already be set. If
	 * refreshing fails or createTargets throws, targetArgments stays null and the request is still
	 * sent. createTargets itself calls getAllTargets, which refreshes the session again.
	 */
	public JSONArray getAllDimensions(String packageName, String targetNames) {
		if (StringUtils.isBlank(packageName)
				|| StringUtils.isBlank(targetNames)) {
			return null;
		}
		String targetArgments = null;
		try {
			updateConnection();
			JSONArray targetFieldDatas = this.createTargets(targetNames, packageName);
			targetArgments = targetFieldDatas.toString();
		} catch(JSONException e) {
			targetArgments = null;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		
		HashMap<String, String> argumentsMap = new HashMap<String, String>();
		argumentsMap.put("op", "fr_bi_third");
		argumentsMap.put("fsusername", user);
		argumentsMap.put("fspassword", password);
		argumentsMap.put("cmd", "get_all_dimensions");
		argumentsMap.put("sessionID", sessionID);
		argumentsMap.put("package_name", packageName);
		argumentsMap.put("targets", targetArgments);
		JSONArray data = this.getJSONData(argumentsMap);
		return data;
	}
	
	/**
	 * Same session handling as getAllTargets: create when sessionID is blank, otherwise refresh,
	 * with failures only logged.
	 */
	public JSONArray getAllFields(String packageName) {
		if (StringUtils.isBlank(packageName)) {
			return null;
		}
		try {
			if (StringUtils.isBlank(sessionID)) {
				createConnection();
			} else {
				updateConnection();
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		HashMap<String, String> argumentsMap = new HashMap<String, String>();
		
		
		argumentsMap.put("op", "fr_bi_third");
		argumentsMap.put("fsusername", user);
		argumentsMap.put("fspassword", password);
		argumentsMap.put("cmd", "get_all_fields");
		argumentsMap.put("sessionID", sessionID);
		argumentsMap.put("package_name", packageName);
		JSONArray data = this.getJSONData(argumentsMap);
		return data;
	}
		
	/**
	 * Turns "table.field" names into target objects. A name with no dot is doubled, so "Amount"
	 * becomes "Amount.Amount". Each name takes the first field, across all targets of the package,
	 * whose escaped table and field names match. Names with no match are dropped from the result.
	 */
	public JSONArray createTargets(String targetNames, String packageName) throws JSONException {
		String[] targetName = targetNames.split(",");
		for (int i = 0; i < targetName.length; i++) {
			String[] splitTargetField = targetName[i].split("\\.");
			if (splitTargetField.length < 2) {
				targetName[i] = splitTargetField[0] + "." + splitTargetField[0];
			}
		}
		JSONArray targets = this.getAllTargets(packageName);
		//先把所有的指标数据过滤出来
		JSONArray rightTargetDatas = this.getAllFieldDatas(targets);
		//把指标名转换成json对象
		JSONArray targetDatas = new JSONArray();
		// Filled at index targetDatas.length() just before each put, so matchedName[k] always
		// names the k-th matched field even when earlier names found no match.
		String[] matchedName = new String[targetName.length];
		for (int i = 0; i < targetName.length; i++) {
			String[] targetFieldName = targetName[i].split("\\.");
			innerLabelTarget: for (int j = 0; j < rightTargetDatas.length(); j++) {
				JSONObject targetData = rightTargetDatas.getJSONObject(j);
				boolean tableNameRight = ComparatorUtils.equals(getEscapeName(targetData, "table_name"), targetFieldName[0]);
				// A field part equal to the localized record-number text matches the first field
				// of that table, whatever its own name.
				boolean fieldNameRight = ComparatorUtils.equals(getEscapeName(targetData, "field_name"), targetFieldName[1])
						|| ComparatorUtils.equals(targetFieldName[1], Inter.getLocText("Record-Number"));
				if (tableNameRight && fieldNameRight) {
					matchedName[targetDatas.length()] = targetName[i];
					targetDatas.put(targetData);
					break innerLabelTarget;
				}
			}
		}
		//拼json对象
		JSONArray allTargets = new JSONArray();
		for (int i = 0; i < targetDatas.length(); i++) {
			String realTargetName;
			if (StringUtils.isBlank(matchedName[i])) {
				String field_name = targetDatas.getJSONObject(i).optString("field_name", null);
				realTargetName = field_name;
			} else {
				realTargetName = matchedName[i];
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", realTargetName);
			// Names were given a dot above, so index 1 exists. A record-number target becomes a
			// count target carrying a copy of the matched field; any other target becomes a
			// numeric target with a sum summary.
			if (ComparatorUtils.equals(realTargetName.split("\\.")[1], Inter.getLocText("Record-Number"))) {
				createJsonObjectRecordNumber(jsonObject, targetDatas.getJSONObject(i));
			} else {
				jsonObject.put("type", BI_TARGET_NUMBER);
				jsonObject.put("statistics_element", targetDatas.getJSONObject(i));
				jsonObject.put("summary", BI_SUMMARY_SUM);
			}
			
			allTargets.put(jsonObject);
		}
		return allTargets;
	}
	
	/**
	 * Copies the matched field's top-level entries into a new object for table_infor, so that
	 * object and the one under statistics_element are separate objects.
	 */
	private void createJsonObjectRecordNumber(JSONObject jsonObject,
			JSONObject targetData) throws JSONException {
		JSONObject copyData = new JSONObject();
        Iterator it = targetData.keys();
        while (it.hasNext()) {
        	String key = (String) it.next();
        	copyData.put(key, targetData.opt(key));
        }
        jsonObject.put("type", BI_TARGET_COUNT);
        jsonObject.put("table_infor", copyData);
	}
	
	/**
	 * Prefers the nameType + "_text" value when present and non-blank, and otherwise falls back to
	 * the raw value, which defaults to "". For example,
	 * {"table_name":"t1","table_name_text":"Orders"} gives "Orders"; with no _text key the
	 * JSONException path returns "t1".
	 */
	public static String getEscapeName(JSONObject data, String nameType){
		String fieldName = data.optString(nameType, "");
		try {
			String escapeFieldName = data.getString(nameType+"_text");
			if (StringUtils.isNotBlank(escapeFieldName)) {
				return escapeFieldName;
			}
		} catch (JSONException e) {
			return fieldName;
		}
		return fieldName;
	}

	/**
	 * Flattens the "fields" array of every element into one list in order. An element without such
	 * an array is logged and skipped, so the rest are still collected.
	 */
	public JSONArray getAllFieldDatas(JSONArray targets) {
		JSONArray realFieldDatas = new JSONArray();
        for(int i = 0; i < targets.length(); i++) {
        	try {
				JSONArray fields = targets.getJSONObject(i).getJSONArray("fields");
				for(int j = 0; j < fields.length(); j++) {
					realFieldDatas.put(fields.getJSONObject(j));
				}
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
        }
        return realFieldDatas;
	}
	
	/**
	 * Each name becomes one object in input order, and an unmatched name still adds an empty
	 * object, so positions line up with dimensionNames. A one-part name is doubled as in
	 * createTargets. Only a name with exactly three dot parts, such as "Orders.Date.Year", gets a
	 * date group; that one maps to BI_DATEGROUP_Y (1) when "Year" equals the localized text.
	 */
	public JSONArray createDimensions(String dimensionNames, JSONArray allTargets) throws JSONException {
		if (StringUtils.isBlank(dimensionNames)) {
			return null;
		}
		String[] dimensionName = dimensionNames.split(",");
		JSONArray dimensionDatas = new JSONArray();
		//先把所有的维度数据过滤出来
		JSONArray rightDimensionDatas = this.getAllFieldDatas(allTargets);
		//把维度名转换成json对象
		for (int i = 0; i < dimensionName.length; i++) {
			String[] dimensionFieldName = dimensionName[i].split("\\.");
			if (dimensionFieldName.length < 2) {
				dimensionFieldName = new String[] {dimensionFieldName[0], dimensionFieldName[0]};
			}
			JSONObject jsonObject = new JSONObject();
			innerLabel: for (int j = 0; j < rightDimensionDatas.length(); j++) {
				JSONObject dimensionData = rightDimensionDatas.getJSONObject(j);
				boolean tableNameRight = ComparatorUtils.equals(getEscapeName(dimensionData, "table_name"), dimensionFieldName[0]);
				boolean fieldNameRight = ComparatorUtils.equals(getEscapeName(dimensionData, "field_name"), dimensionFieldName[1]);
				if (tableNameRight && fieldNameRight) {
					jsonObject.put("name", dimensionName[i]);
					// get throws JSONException when the matched field has no field_type, and the
					// exception leaves this method.
					jsonObject.put("type", dimensionData.get("field_type"));
					jsonObject.put("statistics_element", dimensionData);
					jsonObject.put("sort", new JSONObject().put("type", BI_SORT_ASC));
					if (dimensionFieldName.length == 3) {//如果是时间类型，还要传一个表示时间类型的参数
						int groupNum = -1;
						if (ComparatorUtils.equals(dimensionFieldName[2], Inter.getLocText("Year"))) {//年
							groupNum = BI_DATEGROUP_Y;
						} else if (ComparatorUtils.equals(dimensionFieldName[2], Inter.getLocText("Month"))) {//月
							groupNum = BI_DATEGROUP_M;
						} else if (ComparatorUtils.equals(dimensionFieldName[2], Inter.getLocText("Quarter"))) {//季度
							groupNum = BI_DATEGROUP_S;
						} else if (ComparatorUtils.equals(dimensionFieldName[2], Inter.getLocText("Sche-Week"))) {//周
							groupNum = BI_DATEGROUP_W;
						} else {//默认是ymd
							groupNum = BI_DATEGROUP_YMD;
						}
						jsonObject.put("group", groupNum);
					}
					break innerLabel;
				}
			}
			dimensionDatas.put(jsonObject);
		}
		return dimensionDatas;
	}

	/**
	 * A node field yields one condition, and a list field yields one condition per joined field.
	 * Each condition uses the first matching "table.field" entry, and an unmatched condition is
	 * appended as an empty object. A JSONException is logged and stops the loop, keeping only the
	 * conditions already appended.
	 */
	public JSONObject createSelectConditions(XMLATreeNodeField dimensionField, JSONArray tableAndFields,
			ParameterProvider[] parameters) throws JSONException {
		if (dimensionField == null) {
			return new JSONObject();
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("andor", "and");
		
		JSONArray dimensionDatas = this.getAllFieldDatas(tableAndFields);
		JSONArray conditionJsonArrays = new JSONArray();
		boolean isNodeField = dimensionField.isNode();
		int fieldCount = isNodeField ? 1 : ((XMLAListField)dimensionField).getJoinFieldCount();
		try {
			for (int elementIndex = 0; elementIndex < fieldCount; elementIndex++){
				// every condition
				JSONObject condition = new JSONObject();
				innerLabel: for (int i = 0; i < dimensionDatas.length(); i++){
					int fieldType = -1;
					// The first edit value must contain a dot, because strs[1] is read for every
					// candidate field. This split is repeated for each candidate even though it
					// depends only on elementIndex.
					XMLATreeNodeField tempDimensionField = isNodeField ? dimensionField : ((XMLAListField)dimensionField).getJoinField(elementIndex).getField();
					String fieldName = tempDimensionField.getFirstEditValue().toString();
					String[] strs = fieldName.split("\\.");
					JSONObject dimensionData = dimensionDatas.getJSONObject(i);
					boolean tableNameRight = ComparatorUtils.equals(getEscapeName(dimensionData, "table_name"), strs[0]);
					boolean fieldNameRight = ComparatorUtils.equals(getEscapeName(dimensionData, "field_name"), strs[1]);
					if (tableNameRight && fieldNameRight) {
						fieldType = dimensionData.getInt("field_type");
						condition.put("field_type", fieldType);
						condition.put("statistics_element", dimensionData);
						// 字段类型: 0 数值, 1 字符串, 3 日期
						if (fieldType == 0){
							dealWithNumberField(condition, tempDimensionField, parameters);
						} else if (fieldType == 1){
							dealWithStringField(condition, tempDimensionField, parameters);
						} else if (fieldType == 3){
							dealWithDateField(condition, tempDimensionField, parameters);
						}
						break innerLabel;
					}
				}
				conditionJsonArrays.put(condition);
			}
		} catch (JSONException ex) {
			FRLogger.getLogger().error(ex.getMessage());
		}

		jsonObject.put("condition", conditionJsonArrays);

		return jsonObject;
	}
	
	/**
	 * dealWithNumberField: 处理数值类型的条件
	 */
	private void dealWithNumberField(JSONObject condition, XMLATreeNodeField conditionField,
			ParameterProvider[] parameters) throws JSONException {
		// Compare codes 12 and 13 become types 0 and 1 with a min/max range; 14 and 15 become
		// types 2 and 3 with an empty value. Any other code is sent as type 0 with an empty value
		// object.
		int type = 0;
		JSONObject value = new JSONObject();
		if (ComparatorUtils.equals(conditionField.getFirstCompare(), Integer.valueOf(12))) {
			type = 0;
			putDataWhenContainOrNot(value, conditionField, parameters);
		} else if (ComparatorUtils.equals(conditionField.getFirstCompare(), Integer.valueOf(13))) {
			type = 1;
			putDataWhenContainOrNot(value, conditionField, parameters);
		} else if (ComparatorUtils.equals(conditionField.getFirstCompare(), Integer.valueOf(14))) {
			type = 2;
		} else if (ComparatorUtils.equals(conditionField.getFirstCompare(), Integer.valueOf(15))) {
			type = 3;
		}
		condition.put("type", type);
		condition.put("value", value);
	}
	
	/**
	 * putDataWhenContainOrNot 当指标值在or不在区间时,添加具体区间
	 * @param value 指标值
	 * @param conditionField 维度和指标属性
	 * @param parameters 参数
	 * @throws JSONException
	 */
	private void putDataWhenContainOrNot(JSONObject value,
			XMLATreeNodeField conditionField, ParameterProvider[] parameters) throws JSONException {
		// Needs at least two edit values and two compare codes. A bound is marked closed when its
		// compare code equals 5.
		Object[] editValues = conditionField.getEditValues();
		Integer[] compares = conditionField.getCompares();
		value.put("min", dealWithNumber(editValues[0], parameters));
		value.put("closemin", ComparatorUtils.equals(Integer.valueOf(5), compares[0]));
		value.put("max", dealWithNumber(editValues[1], parameters));
		value.put("closemax", ComparatorUtils.equals(Integer.valueOf(5), compares[1]));
	}
	
	/**
	 * dealWithNumber 条件为数值类型的处理数值情况
	 * @param firstEditValue 条件值
	 * @param parameters 参数
	 * @return 数值
	 */
	private Object dealWithNumber(Object firstEditValue,
			ParameterProvider[] parameters) {
		// Parameters are resolved by substituting the template text; a Double is returned as it is
		// and an Integer is widened, so 7 becomes 7.0. A formula whose evaluation fails keeps its
		// text, and parseDouble then throws unless that text is numeric. A null or empty result
		// becomes 0.0.
		Object obj = null;
		if (firstEditValue instanceof ParameterProvider) {
			String firstValue = firstEditValue.toString();
			obj = ParameterHelper.analyze4Templatee(firstValue, parameters);
		} else {
			if (firstEditValue instanceof Double) {
				obj = (Double)firstEditValue;
				return obj;
			} else if (firstEditValue instanceof Integer) {
				return Double.parseDouble(firstEditValue.toString());
			} else if (firstEditValue instanceof FormulaProvider) {
				String formula = ((FormulaProvider)firstEditValue).getContent();
				try {
					Calculator calc = Calculator.createCalculator();
					obj = calc.evalValue(formula);
				} catch (UtilEvalError e) {
					obj = formula;
				}
			} else {
				obj = firstEditValue;
			}
		}
		if (obj == null || ComparatorUtils.equals(obj.toString(), "")) {
			return Double.valueOf(0.0);
		}
		return Double.parseDouble(obj.toString());
	}
	
	/**
	 * dealWithStringField: 处理字符串类型的条件
	 */
	private void dealWithStringField(JSONObject condition, XMLATreeNodeField conditionField,
			ParameterProvider[] parameters) throws JSONException {
		// The condition text comes from the first edit value only. A formula is first given its
		// parameters and then rendered, a Date becomes its GMT string, and a parameter is resolved
		// as "${name}".
		int type = 0;
		String value = null;//字符串类型条件值
		Integer compare = conditionField.getFirstCompare();
		Object obj = conditionField.getEditValues()[0];
		if (obj instanceof FormulaProvider) {
			try {
				String formula = ParameterHelper.analyze4Templatee(obj.toString(), parameters);
				Calculator calc = Calculator.createCalculator();
				value = TemplateUtils.render(formula, calc);
			} catch (Exception e) {
				value = obj.toString();
			}
		} else if (obj instanceof Date) {
			value = ((Date)obj).toGMTString();
		} else if (obj instanceof ParameterProvider) {
			String paraName = ((ParameterProvider)obj).getName();
			value = ParameterHelper.analyze4Templatee("${" + paraName + "}", parameters);
		} else {
			value = String.valueOf(obj);
		}
		if (ComparatorUtils.equals(compare, Integer.valueOf(12))) {
			type = 0;
			// Parentheses are removed and the text is split on commas, so "(a,b)" is sent as the
			// array ["a","b"].
			condition.put("value", value.replaceAll("[()]", "").split(","));
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(13))) {
			type = 1;
			condition.put("value", value.replaceAll("[()]", "").split(","));
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(10))) {
			type = BI_STRING_TYPE_LIKE;
			condition.put("value", value);
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(11))) {
			type = BI_STRING_TYPE_NOTLIKE;
			condition.put("value", value);
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(14))) {
			// Codes 14 and 15 add no value. An unlisted compare code leaves type 0 and no value
			// key.
			type = 2;
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(15))) {
			type = 3;
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(6))) {
			type = BI_STRING_TYPE_START;
			condition.put("value", value);
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(8))) {
			type = BI_STRING_TYPE_END;
			condition.put("value", value);
		}
		condition.put("type", type);
	}
	
	/**
	 * dealWithDateField: 处理日期类型的条件
	 */
	private void dealWithDateField(JSONObject condition, XMLATreeNodeField conditionField,
			ParameterProvider[] parameters) throws JSONException {
		// Same code-to-type mapping as dealWithNumberField. Only codes 12 and 13 fill the
		// start/end range.
		int type = 0;
		JSONObject value = new JSONObject();
		Integer compare = conditionField.getFirstCompare();
		if (ComparatorUtils.equals(compare, Integer.valueOf(12))) {
			type = 0;
			dealWithDateNumber(value, conditionField, parameters);
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(13))) {
			type = 1;
			dealWithDateNumber(value, conditionField, parameters);
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(14))) {
			type = 2;
		} else if (ComparatorUtils.equals(compare, Integer.valueOf(15))) {
			type = 3;
		}
		condition.put("type", type);
		condition.put("value", value);
	}
	
	/**
	 * start is added only for a non-null first value, and end only when a second value exists and
	 * is non-null. Both are put as the raw edit objects, without conversion.
	 */
	private void dealWithDateNumber(JSONObject value,
			XMLATreeNodeField conditionField, ParameterProvider[] parameters) throws JSONException {
		Object[] editValues = conditionField.getEditValues();
		if (editValues[0] != null) {
			value.put("start", editValues[0]);
		}
		if (editValues.length > 1 && editValues[1] != null) {
			value.put("end", editValues[1]);
		}
	}
	
	/**
	 * The three flags identify this connection as the BI kind only.
	 */
	public boolean isDatabaseConnection() {
		return false;
	}

	public boolean isXMLAConnection() {
		return false;
	}
	
	public boolean isFineBIConnection() {
		return true;
	}

    /**
     * A field-by-field copy: the clone shares the same setting strings, cached path and sessionID.
     */
    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }

	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * @param hostName the hostName to set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * @return the conPort
	 */
	public String getConPort() {
		return conPort;
	}

	/**
	 * @param conPort the conPort to set
	 */
	public void setConPort(String conPort) {
		this.conPort = conPort;
	}

	/**
	 * @return the webName
	 */
	public String getWebName() {
		return webName;
	}

	/**
	 * @param webName the webName to set
	 */
	public void setWebName(String webName) {
		this.webName = webName;
	}

	/**
	 * @return the servletName
	 */
	public String getServletName() {
		return servletName;
	}

	/**
	 * @param servletName the servletName to set
	 */
	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * 如果两个连接类型都是同一类型,如果属性都相同,则返回true,否则返回false
	 */
	public boolean equals(Object o) {
		if (!(o instanceof FineBiCubeDatabaseConnection)) {
			return false;
		}
		FineBiCubeDatabaseConnection conn = (FineBiCubeDatabaseConnection)o;
		return ComparatorUtils.equals(this.hostName, conn.hostName)
				&& ComparatorUtils.equals(this.conPort, conn.conPort)
				&& ComparatorUtils.equals(this.webName, conn.webName)
				&& ComparatorUtils.equals(this.servletName, conn.servletName)
				&& ComparatorUtils.equals(this.user, conn.user)
				&& ComparatorUtils.equals(this.password, conn.password);
	}
	
	/**
	 * Opens a new session through getAllPackages and returns the package names in reply order. An
	 * entry that getString rejects becomes null in the array.
	 */
	public String[] getAllCube() throws Exception {
		JSONArray usedBiData = this.getAllPackages();
		String[] biNames = new String[usedBiData.length()];
		for (int i = 0; i < usedBiData.length(); i++) {
			try {
				biNames[i] = usedBiData.getString(i);
			} catch (JSONException e) {
				biNames[i] = null;
			}
		}
		return biNames;
	}
	
	private String getResponseMessage(HashMap<String, String> argumentsMap) throws Exception {
		if (StringUtils.isBlank(path)) {
			path = "http://" +  hostName + ":" + conPort + "/" + webName + "/" + servletName + "?";
		}
		return new HttpClient(path, argumentsMap).getResponseText("GBK");
	}
	
	/**
	 * Returns null for the "ERROR_LOGIN" and "ERROR_SESSION_TIMEOUT" replies and for transport
	 * errors, which are logged. A reply that is not a JSON array also returns null, without
	 * logging.
	 */
	private JSONArray getJSONData(HashMap<String, String> argumentsMap) {
		String responseMessage = null;
		try {
			 responseMessage = getResponseMessage(argumentsMap);
			 if (ComparatorUtils.equals(responseMessage, "ERROR_LOGIN")
						|| ComparatorUtils.equals(responseMessage, "ERROR_SESSION_TIMEOUT")) {
				 return null;
			 }
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
			return null;
		}
		try {
			return new JSONArray(responseMessage);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getPath() {
		return path;
	}

	/**
	 * Replaces the cached URL. A blank value makes the next getResponseMessage call rebuild it
	 * from the address settings.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * The value is sent as-is by the session and list requests that follow.
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
