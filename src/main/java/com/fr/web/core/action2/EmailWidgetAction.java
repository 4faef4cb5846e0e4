/*
 * Returns a filtered, paged list of mail users as JSON for a mail widget. process copies the users
 * from EmailManager into a list and reads startIndex, limitIndex and filter. filterMailUsers tests
 * each user against the filter keywords, and addUserToArray drops duplicates and the first
 * startIndex distinct matches before appending text/value pairs.
 */
package com.fr.web.core.action2;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailWidgetAction extends ServiceBase {

    @Override
    public String actionOP() {
        return "email_widget";
    }


    /**
     * 处理情况
     *
     * @param req 请求
     * @param res 响应
     * @param op  操作
     * @throws Exception 错误异常
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        JSONArray jsonArray = ConfigManager.getInstance().getEmailManager().getAllMailUsers();
        ArrayList<Object> allMailUsers = new ArrayList<Object>();
        for(int i = 0; i < jsonArray.length(); i++){
            allMailUsers.add(jsonArray.get(i));
        }

        String startIndex = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String limitIndex = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");

        int startIndexInt = 0;
        int limitIndexInt = 0;

        // A number that fails to parse stays 0. Parsing stops at the first failure, so a valid
        // startIndex with a bad limitIndex keeps the start and gets no limit.
        try {
            startIndexInt = Integer.valueOf(startIndex);
            limitIndexInt = Integer.valueOf(limitIndex);
        } catch (Exception exp){

        }
        JSONArray ja = new JSONArray();
        filterMailUsers(allMailUsers, limitIndexInt, startIndexInt, filter, ja);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(BaseUtils.jsonEncode(ja));
        writer.flush();
        writer.close();
    }


    /**
     * 过滤所有邮件用户
     * @param allMailUsers 所有邮件用户
     * @param limitIndexInt 请求数量
     * @param startIndexInt 起始数量
     * @param filter 过滤的条件
     * @param ja jsonArray
     * @throws Exception
     */
    private void filterMailUsers(ArrayList<Object> allMailUsers, int limitIndexInt, int startIndexInt, String filter, JSONArray ja) throws Exception {
        Iterator<Object> mailUserIterator = allMailUsers.iterator();
        Set<Object> mailUserSet = new HashSet<Object>();
        // Keywords are split on ASCII or full-width commas and semicolons. A null filter gives no
        // keywords, so all users match. An empty filter gives one empty keyword, which also
        // matches every text.
        Pattern pattern = Pattern.compile("[,;，；]");
        String[] filterWordArray = filter == null ? new String[0] : pattern.split(filter);
        List<String> filterWordList = Arrays.asList(filterWordArray);
        int count = 0;
        int validCount = 0;
        while (mailUserIterator.hasNext()){
            Map mailUserMap = ((JSONObject) mailUserIterator.next()).toMap();
            // A limit of 0 means no limit; otherwise the loop stops once limitIndex users have
            // been added. For example, startIndex 20 and limitIndex 10 return matches 21 to 30.
            if (0 == limitIndexInt || validCount < limitIndexInt){
                Object[] mailUserObjArr = mailUserMap.keySet().toArray();
                // Each user map must hold exactly two keys, the first read as text and the second
                // as value. The first entry of any other size ends the whole scan, not just that
                // entry.
                if (mailUserObjArr.length != 2){
                    break;
                }
                Object text = mailUserMap.get(mailUserObjArr[0]);
                Object value = mailUserMap.get(mailUserObjArr[1]);
                FieldEditor.toJSONString(value);
                String text2 = FieldEditor.toJSONString(text);
                // 没有过滤词时全部匹配
                boolean match = true;
                //通配符前提下
                if (filterWordArray.length == 1){
                    match = matchesKeyword(text2, filterWordArray[0]);
                    //通配符，精确前提下
                } else if (filterWordArray.length > 1){
                    if (filterWordList.contains(text2)){
                        match = true;
                    } else {
                        match = matchesKeyword(text2, filterWordArray[filterWordArray.length - 1]);
                    }
                }

                if (!match){
                    continue;
                }
                validCount += addUserToArray(ja, startIndexInt, mailUserMap, mailUserSet, value, text, text2, count);
            } else {
                break;
            }
        }
    }


    //判断拼音和内容是否匹配
    private boolean matchesKeyword(String value, String keyword){
        return value.toUpperCase().indexOf(keyword.toUpperCase()) != -1
                || PinyinHelper.getShortPinyin(value).toUpperCase().indexOf(keyword.toUpperCase()) != -1;
    }

    /**
     * 添加用户到JSONArray
     * @param ja jsonArray
     * @param startIndexInt 开始索引
     * @param mailUserMap    邮件map
     * @param mailUserSet    邮件集合
     * @param value 值
     * @param text 内容
     * @param text2 内容字符
     * @param count 数量
     * @return 加入到JSONArray的用户数
     * @throws Exception
     */
    private int addUserToArray(JSONArray ja, int startIndexInt,  Map mailUserMap, Set<Object> mailUserSet, Object value, Object text, String text2, int count) throws Exception {
        int validCount = 0;
        if (StringUtils.isNotEmpty(text2) && !mailUserSet.contains(mailUserMap)){
            mailUserSet.add(mailUserMap);
            // The set size counts distinct non-empty users accepted so far. So with startIndex 2,
            // the first two are only recorded and the third is the first one output.
            if (mailUserSet.size() > startIndexInt){
                ja.put(new JSONObject().put("value", value).put("text", text));
                validCount++;
            }
        }
        return validCount;
    }
}
