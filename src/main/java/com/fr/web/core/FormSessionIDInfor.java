/*
 * Holds the session state for viewing one form: its remote address, form, template path, execution
 * parameters and authentication. The form doubles as the table data source and the IO file, and
 * widget lookups by request parameter go through it. Titles and prefixes come from the WEBTITLE or
 * FORMLET parameters, falling back to the template file name.
 */
package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 与form界面会话创建一个这样的SessionIDInfor。
 */
public class FormSessionIDInfor extends WidgetSessionIDInfor {

    private static final long serialVersionUID = -4118782575551871808L;

    // Form
    private Form form2Show;
    // Authentication
    private Authentication currentAuthentication;

    /**
     * 创建一个这样的SessionIDInfor
     *
     * @param remoteAddress         远程地址
     * @param form2Show             Form
     * @param bookPath              模板路径
     * @param parameterMap4Execute  参数Map
     * @param currentAuthentication 当前认证
     */
    public FormSessionIDInfor(String remoteAddress, Form form2Show, String bookPath,
                              Map parameterMap4Execute, Authentication currentAuthentication) {
        this.remoteAddress = remoteAddress;

        this.form2Show = form2Show;

        this.bookPath = bookPath;

        // The caller's parameter map is wrapped by CalculatorMap.create rather than stored
        // directly.
        this.parameterMap4Execute = CalculatorMap.create(parameterMap4Execute);

        this.currentAuthentication = currentAuthentication;

    }


    /**
     * @return Form
     */
    public Form getForm2Show() {
        return form2Show;
    }

    /**
     * @return Form
     */
    public TableDataSource getTableDataSource() {
        return this.getForm2Show();
    }

    /**
     * 得到报表的标题。
     *
     * @return 报表的标题
     */
    public String getWebTitle() {
        // 报表的标题放在参数Map中。
        Object o = parameterMap4Execute.get("WEBTITLE");
        // A WEBTITLE parameter always replaces the cached title; the file name is used only when
        // no title has been cached yet.
        if (o != null) {
            this.webTitle = o.toString();
        }
        if (webTitle == null && StringUtils.isNotBlank(bookPath)) {
            // Takes the file name without its last extension, so a path reports/sales.frm gives
            // the title sales. A name without a dot is used whole.
            String filename = new File(bookPath).getName();
            int dotIndex = -1;
            dotIndex = filename.lastIndexOf('.');

            if (dotIndex != -1) {
                filename = filename.substring(0, dotIndex);
            }
            this.webTitle = filename;
        }
        return webTitle;
    }

    /**
     * 得到表单的标题。
     *
     * @return 表单的标题
     */
    public String getFormPath() {
        // 表单的标题放在参数Map中。
        Object o = parameterMap4Execute.get("FORMLET");
        // The FORMLET parameter, else the file name without its extension (the web title is left alone).
        String formPath = o == null ? null : o.toString();
        if (formPath == null && StringUtils.isNotBlank(bookPath)) {
            String filename = new File(bookPath).getName();
            int dotIndex = -1;
            dotIndex = filename.lastIndexOf('.');

            if (dotIndex != -1) {
                filename = filename.substring(0, dotIndex);
            }
            formPath = filename;
        }
        return formPath;
    }

    /**
     * 释放不再需要的资源。
     */
    public void release() {
    }

    public Widget inspectWidget(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// The widgetname request parameter picks the widget by name from the shown form.
    	final String widgetName =  WebUtils.getHTTPRequestParameter(request, "widgetname");
    	return getForm2Show().getWidgetByName(widgetName);
    }

    /**
     * 获取变量解析后的值
     *
     * @param key                名称
     * @param calculatorProvider 计算器提供者
     * @return   值
     */
    protected Object resolveVariable(Object key, CalculatorProvider calculatorProvider) {
        if (key instanceof String) {
            // Only the String key Current_Au resolves, to the authentication given at
            // construction; every other key gives null.
            if (ComparatorUtils.equals(key, "Current_Au")) {
                return this.currentAuthentication;
            }
        }
        return null;
    }

    public String getDuarationPrefix() {
        String prefix = null;
        // Keeps the extension: a book path a/b/c.frm gives c.frm, split on forward slashes only. A
        // null path falls back to the web title.
        if (bookPath != null) {
            String[] prefixArray = bookPath.split("/");
            prefix = prefixArray[prefixArray.length - 1];
        } else {
            prefix = this.getWebTitle();
        }
        return prefix;
    }
    
    public IOFile getForm() {
    	return getForm2Show();
    }
    
    public File exportTemplateAsImage(HttpServletRequest request) {
    	return null;
    }
}
