/*
 * Base class for form controls that holds the control's name, its disabled and invisible flags and
 * a privilege control, and turns them into XML and a JSON config for the page. The per-role hiding
 * and locking rules live in the privilege control. The change, clean and isDone methods update or
 * query it through getWidgetPrivilegeControl, which creates a control on first use.
 * createJSONConfig merges the stored flags with the roles found in the calculator, adds the value
 * for data controls and registers the widget URL with the repository. readXML and writeXML
 * round-trip the same tags, and equals and hashCode compare the name and both flags on top of the
 * parent's.
 */
package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.form.event.Observer;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * form中的空间，Button，Checkbox，ComBoxBox等实现此类。
 */
public abstract class Widget extends Observer implements XMLable, Serializable {
    /**
     * Public and not final, so any code can change this shared value for every widget.
     */
    public static int DEFAULT_FONT_SIZE = 12;

    // 事件类型
    public static final String EVENT_CLICK = "click";
    public static final String AFTERINIT = "afterinit";
    public static final String BEFOREEDIT = "beforeedit";
    public static final String AFTEREDIT = "afteredit";
    public static final String CHANGE = "change";
    public static final String STOPEDIT = "stopedit";
    public static final String EVENT_STATECHANGE = "statechange";


    /**
     * Only set and read through setChartRelated and isChartRelated; it is not written to XML and
     * is not part of equals, hashCode or the JSON config.
     */
    private boolean isChartRelated = false;

    public static final String XML_TAG = "Widget";  //生成的XML文件中指明自己是一个Widget.

    /**
     * Both flags are stored negated, so their default of false means enabled and visible;
     * isEnabled and isVisible invert them back.
     */
    protected boolean disabled; //默认是可用的。
    protected boolean invisible; //默认是可见的。

    //控件的名称
    protected String widgetName;
    //权限控制
    private WidgetPrivilegeControl widgetPrivilegeControl;

    public Widget() {
    }

    // 对外提供一个获取此控件xtype的方法
    public abstract String getXType();

    public abstract boolean isEditor();

    public String getWidgetName() {
        // Callers never get null here, because an unset name reads as the empty string. writeXML
        // skips a null or empty name, and createJSONConfig skips a null one.
        return this.widgetName == null ? "" : this.widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    /**
     * 判断组件是否可用.
     *
     * @return 如果可用返回true.
     */
    public boolean isEnabled() {
        return !this.disabled;
    }

    /**
     * 设置组件可用否.
     *
     * @param enabled true为可用.
     */
    public void setEnabled(boolean enabled) {
        this.disabled = !enabled;
    }

    /**
     * 判断组件是否可见.
     *
     * @return 如果组件可见返回true.
     */
    public boolean isVisible() {
        return !this.invisible;
    }

    /**
     * 判断控件在初始化时是否需要填充数据的
     *
     * @return 是否需要填充数据
     */
    public boolean hasDataOnInit() {
        return false;
    }

    /**
     * 设置控件的可见性.
     *
     * @param visible true为可见.
     */
    public void setVisible(boolean visible) {
        this.invisible = !visible;
    }

    /**
     * 当前用户是否能够看到组件
     * @param roleName
     * @return 如果组件对当前用户不可见，返回true.
     */
    public boolean isDoneVisibleAuthority(String roleName) {
        // A null role counts as unrestricted, and the privilege control is not touched or created
        // for it.
        if (roleName == null) {
            return false;
        }
        return getWidgetPrivilegeControl().checkInvisible(roleName);
    }

    /**
     * 当前用户是否能够使用编辑器
     * @param roleName
     * @return 如果组件对当前用户不可用，返回true.
     */
    public boolean isDoneUsableAuthority(String roleName) {
        if (roleName == null) {
            return false;
        }
        return getWidgetPrivilegeControl().checkUnusable(roleName);
    }

    /**
     * 角色页面权限修改，组件有隐藏和不可用两种权限
     * @param roleName
     * @param selected
     */
    public void changeVisibleAuthorityState(String roleName, boolean selected) {
        if (roleName == null) {
            return;
        }
        // Selecting only lifts the hiding, but unselecting both hides the widget and makes it
        // unusable for that role. Reselecting later therefore leaves the unusable mark in place
        // until changeUsableAuthorityState clears it.
        if (selected) {
            getWidgetPrivilegeControl().removeInvisibleRole(roleName);
        } else {
            getWidgetPrivilegeControl().addInvisibleRole(roleName);
            getWidgetPrivilegeControl().addUnusableRole(roleName);
        }
    }

    /**
     * 角色页面权限修改，组件只有隐藏的权限
     * @param roleName
     * @param selected 是否选中
     */
    public void changeOnlyVisibleAuthorityState(String roleName, boolean selected) {
        if (roleName == null) {
            return;
        }
        // Unlike changeVisibleAuthorityState, only the invisible set changes here.
        if (selected) {
            getWidgetPrivilegeControl().removeInvisibleRole(roleName);
        } else {
            getWidgetPrivilegeControl().addInvisibleRole(roleName);
        }
    }

    /**
     * 角色页面权限修改，组件有隐藏和不可用两种权限
     * @param roleName
     * @param selected 是否选中
     */
    public void changeUsableAuthorityState(String roleName, boolean selected) {
        if (roleName == null) {
            return;
        }
        if (selected) {
            getWidgetPrivilegeControl().removeUnusableRole(roleName);
        } else {
            getWidgetPrivilegeControl().addUnusableRole(roleName);
        }
    }

    /**
     * 角色删除时，清理角色残留到当前组件中的权限
     * @param roleName
     */
    public void cleanAuthority(String roleName) {
        if (roleName == null) {
            return;
        }
        // Each set is checked before removal, so a role that is in neither set leaves the control
        // as it was.
        if (getWidgetPrivilegeControl().checkInvisible(roleName)){
            getWidgetPrivilegeControl().removeInvisibleRole(roleName);
        }
        if (getWidgetPrivilegeControl().checkUnusable(roleName)){
            getWidgetPrivilegeControl().removeUnusableRole(roleName);
        }
    }

    public void setChartRelated(boolean flag) {
        this.isChartRelated = flag;
    }

    public boolean isChartRelated() {
        return isChartRelated;
    }

    /**
     * 表示是否支持移动端展现
     *
     * @return 是否支持移动端
     */
    public boolean supportMobile() {
        // Default for every control; subclasses override it to refuse mobile display.
        return true;
    }
    
    /**
     * @return the widgetPrivilegeControl
     */
    public WidgetPrivilegeControl getWidgetPrivilegeControl() {
        // Created on first access, so callers never see null, but merely reading privileges
        // attaches an empty control to a widget that had none.
        if (widgetPrivilegeControl == null) {
            widgetPrivilegeControl = new WidgetPrivilegeControl();
        }
        return widgetPrivilegeControl;
    }

    public void setWidgetPrivilegeControl(WidgetPrivilegeControl widgetPrivilegeControl) {
        this.widgetPrivilegeControl = widgetPrivilegeControl;
    }

    /**
     * 拷贝
     * @return 拷贝后的控件
     */
    public Object clone() throws CloneNotSupportedException {
        // Gives the copy a clone of this widget's privilege control in place of whatever
        // super.clone left there, so later role changes on either widget stay separate.
        Widget wi = (Widget)super.clone();
        wi.setWidgetPrivilegeControl((WidgetPrivilegeControl)this.getWidgetPrivilegeControl().clone());
        return wi;
    }

    /**
     * 创建json配置
     * @param repository 仓库
     * @param calculator 计算器
     * @return createJSONConfig json配置
     * @throws com.fr.json.JSONException 异常
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", this.getXType());
        if (this.widgetName != null) {
            // Upper-cased, like the names WidgetValueInfo builds; with no name the key is left
            // out.
            jo.put("widgetName", this.widgetName.toUpperCase());
        }
        String[] roles = PrivilegeManager.getRoleFromCalculator(calculator);
        // Role checks can only tighten the result. A widget already invisible or disabled by its
        // own flags stays so, and only a visible or enabled one is checked against the current
        // roles. With no roles the stored flags are sent unchanged.
        boolean tInvisible = this.invisible;
        boolean tDisabled = this.disabled;
        //获取权限
        if (roles.length > 0) {
            WidgetPrivilegeControl wpc = this.getWidgetPrivilegeControl();
            if (this.isVisible()) {
                tInvisible = wpc.checkInvisible(roles);
            }
            if (this.isEnabled()) {
                tDisabled = wpc.checkUnusable(roles);
            }
        }
        // disabled & invisible
        jo.put("disabled", tDisabled);
        jo.put("invisible", tInvisible);

        // Data controls are marked for submission and their WidgetValue adds its own keys. That
        // call also consumes any result cached by a prior createAttrResult.
        if (this instanceof DataControl) {
            //是否需要提交
            jo.put("needSubmit", true);
            //控件值
            WidgetValue wv = ((DataControl) this).getWidgetValue();
            if (wv != null) {
                wv.createJSONConfig(jo, calculator);
            }
        }
        // The repository is given the raw name, not the upper-cased one sent under widgetName.
        String url = repository.checkoutObject(this.widgetName, "widget");
        jo.put("widgetUrl", url);
        JSONArray listenerArr = createJSONListener(repository);
        // The listeners key is left out when there are none.
        if (listenerArr.length() > 0) {
            jo.put("listeners", listenerArr);
        }
        return jo;
    }

    public Object value2Config(Object val, CalculatorProvider provider) {
        return val;
    }

    public String toString() {
        String str = this.getClass().getName();
        // Keeps the text after the last dot, for example com.fr.form.ui.Widget gives Widget; with
        // no dot, lastIndexOf gives -1 and the whole name is kept.
        return str.substring(str.lastIndexOf(".")+1);
    }

    public BufferedImage toImage(Object obj, int width, int height, Style style) {
        //obj 设置为null，XHTML不支持的话，转化为image
        return null;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        // The parent sees each node first; each call handles one child node, and tags not listed
        // below are ignored here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpTagName = reader.getTagName();
            // Disable sets only the disabled flag from the element text. WidgetAttr, the tag
            // writeXML emits, sets both flags, each defaulting to false when its attribute is
            // absent.
            if (tmpTagName.equals("Disable")) {
                disabled = Boolean.valueOf(reader.getElementValue());
            } else if (tmpTagName.equals("WidgetName")) {
                widgetName = reader.getAttrAsString("name", null);
            } else if (tmpTagName.equals("WidgetAttr")) {
                disabled = reader.getAttrAsBoolean("disabled", false);
                invisible = reader.getAttrAsBoolean("invisible", false);
            } else if(tmpTagName.equals("PrivilegeControl")){
                WidgetPrivilegeControl wpc = new WidgetPrivilegeControl();
                reader.readXMLObject(wpc);
                this.setWidgetPrivilegeControl(wpc);
            } else if(tmpTagName.equals("PrivilegeInvisible")){
                // Each comma-separated name is added as an invisible role, on top of any roles
                // already on the control rather than replacing them.
                String[] strArray = reader.getAttrAsString("privilegeInvisibleSet","").split(",");
                for(String str : strArray){
                    this.getWidgetPrivilegeControl().addInvisibleRole(str);
                }
            } else if(tmpTagName.equals("PrivilegeUnusable")){
                String[] strArray = reader.getAttrAsString("privilegeUnusableSet","").split(",");
                for(String str : strArray){
                    this.getWidgetPrivilegeControl().addUnusableRole(str);
                }
            }
        }
    }

    /**
     * 写入XML
     *
     * @param writer 输出流.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // The name is written only when non-empty, and WidgetAttr carries only the flags that are
        // true, which matches the false defaults in readXML.
        if (StringUtils.isNotEmpty(widgetName)) {
            writer.startTAG("WidgetName").attr("name", widgetName).end();
        }

        writer.startTAG("WidgetAttr");
        if(disabled){
            writer.attr("disabled", disabled);
        }
        if(invisible){
            writer.attr("invisible", invisible);
        }
        writer.end();
        WidgetPrivilegeControl wpc;
        if((wpc = this.getWidgetPrivilegeControl()) != null){
            wpc.writeXML(writer);
        }
    }

    public int hashCode() {
        // Mixes the parent's hash with both flags and the name using 89 as the multiplier. equals
        // compares exactly these fields, so equal widgets hash alike; the privilege control and
        // chart flag take no part.
        final int SCALE = 89;
        int hash = super.hashCode();
        hash = SCALE * hash + (disabled ? 1 : 0);
        hash = SCALE * hash + (invisible ? 1 : 0);
        hash = SCALE * hash + (widgetName != null ? widgetName.hashCode() : 0);
        return hash;
    }

    public boolean equals(Object obj) {
        return obj instanceof Widget
                && super.equals(obj)
                && ComparatorUtils.equals(((Widget) obj).widgetName, this.widgetName)
                && disabled == ((Widget) obj).disabled
                && invisible == ((Widget) obj).invisible;
    }
}
