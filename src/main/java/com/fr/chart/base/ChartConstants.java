/*
 * Shared chart constants: codes for styles, color schemes, renderers, time units and interactions,
 * tooltip placeholders, a 32-color palette and localized field labels. Localized strings are
 * resolved once, when the class initializes. Inter.getLocText gives the text in the current
 * language, and getValues gives the same key's text in four fixed locales as an array. Two lookup
 * maps between unit keys and their localized texts are built on first use from the parallel
 * UNIT_I18N arrays and reused after that. ChartBaseUtils reads several of these codes, such as
 * COLOR_* for fill styles and *_TYPE for date units.
 */
package com.fr.chart.base;

import com.fr.base.Utils;
import com.fr.general.Inter;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p/>
 * 所有的chart的常量定义
 */
public class ChartConstants implements Serializable {
    private static final long serialVersionUID = 33341120952098178L;

    /**
     * 空的颜色气泡.
     */
    public static final Color[] NULL_COLORS = null;

    /**
     * chart的 new Style 的类型 包括”没有样式”, “3D样式”, “两端高中间低”等等
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_3D = 1;
    public static final int STYLE_OUTER = 2;
    public static final int STYLE_DEFAULT = 3;
    public static final int STYLE_SHADE = 4;
    public static final int STYLE_TRANSPARENT = 5;


    /**
     * chart的颜色方案类型
     */
    public static final int COLOR_DEFAULT = 0;
    /**
     * createFillColorArray uses COLOR_ACC to take colors from the style by index, uses
     * COLOR_GRADIENT to interpolate between two colors, and falls back to the preset or the
     * palette for COLOR_DEFAULT.
     */
    public static final int COLOR_ACC = 1;
    public static final int COLOR_GRADIENT = 2;

    /**
     * 最大的渐变的程度
     */
    public static final double MAX_MIN_VALUE = 10;

    // 存储 坐标轴标题中 单位 在 中英间相互转换
    private static HashMap unit_key_to_value = null;
    /**
     * Both unit maps start as null and are filled by the first call of getUnitKey2Value or
     * getUnitValueFromKey.
     */
    private static HashMap unit_value_to_key = null;
    /**
     * UNIT_I18N_KEYS and UNIT_I18N_VALUES are parallel: entry i of the values array is the
     * localized text of entry i of the keys array. Adding a unit means adding it at the same
     * position in both arrays.
     */
    public static final String[] UNIT_I18N_KEYS = new String[]{
            "DataFunction-None",
            "Unit_Hundred",
            "Unit_Thousand",
            "Unit_Ten_Thousand",
            "Unit_Hundred_Thousand",
            "Unit_Million",
            "Unit_Ten_Million",
            "Unit_Hundred_Million",
            "Unit_Billion",
    };

    /**
     * These texts are read at class initialization, so they follow the language Inter reports at
     * that moment.
     */
    public static final String[] UNIT_I18N_VALUES = new String[]{
            Inter.getLocText("DataFunction-None"),
            Inter.getLocText("Unit_Hundred"),
            Inter.getLocText("Unit_Thousand"),
            Inter.getLocText("Unit_Ten_Thousand"),
            Inter.getLocText("Unit_Hundred_Thousand"),
            Inter.getLocText("Unit_Million"),
            Inter.getLocText("Unit_Ten_Million"),
            Inter.getLocText("Unit_Hundred_Million"),
            Inter.getLocText("Unit_Billion"),
    };

    /**
     * 天
     */
    public static final int DAY_2_MILLISECOND = 24 * 60 * 60 * 1000;
    /**
     * The L suffixes force long arithmetic. Thirty days is 2,592,000,000 ms, which is more than
     * the int maximum of 2,147,483,647, while one day (86,400,000 ms) still fits in the int
     * DAY_2_MILLISECOND. Here a month counts as 30 days.
     */
    public static final long MONTH_2_MILLISECOND = 30L * 24L * 60L * 60L * 1000L;
    /**
     * A year counts as 360 days, twelve of the 30-day months above.
     */
    public static final long YEAR_2_MILLISECOND = 360L * 24L * 60L * 60L * 1000L;

    /**
     * 小时
     */
    public static final int HOUR_2_MILLISECOND = 60 * 60 * 1000;

    /**
     * 分
     */
    public static final int MINUTE_2_MILLISECOND = 60 * 1000;

    /**
     * 秒
     */
    public static final int SECOND_2_MILLISECOND = 1000;

    /**
     * Chart的 Value 用于tip
     */
    public static final String VALUE_PARA = "${VALUE}";

    /**
     * Chart的 Category用于tip
     */
    public static final String CATEGORY_PARA = "${CATEGORY}";
    /**
     * Chart的 Series用于tip
     */
    public static final String SERIES_PARA = "${SERIES}";

    /**
     * Chart的 Percent用于tip
     */
    public static final String PERCENT_PARA = "${PERCENT}";

    /**
     * Chart的 换行用于tip
     */
    public static final String BREAKLINE_PARA = "${BR}";

    /**
     * 简单内容格式常量-分隔符
     */
    public static final String[] DELIMITERS = new String[]{
            ",",
            ";",
            ".",
            Inter.getLocText("Form-Newline"),
            Inter.getLocText("Space")
    };

    /**
     * 面积图的title
     */
    public static final String AREA_TITTLE_PARA = "${AREA_TITTLE}";

    /**
     * 地图的相关标签
     */
    public static final String ADDRESS_PARA = "${ADDRESS}";
    public static final String ADDRESS_NAME_PARA = "${ADDRESS_NAME}";


    /**
     * 逻辑 对图形化接口的封装. 用于 生成图形 描点成图形的关键字
     */
    public static final int BAR_RENDERER = 1;
    public static final int LINE_RENDERER = 2;
    public static final int AREA_RENDERER = 4;
    public static final int BAR_STACK = 3;
    public static final int LINE_STACK = 5;
    public static final int AREA_STACK = 6;


    /**
     * 绘图专用常数
     */

    /**
     * 坐标轴标题与刻度的间距
     */
    public static final int AXIS_LINE_LABEL_GAP = 4;

    /**
     * 配合 ChartBorderStyle 在未确定宽高之前 保留出的空隙
     */
    public static final int PREGAP4BOUNDS = 4;


    /**
     * title间距
     */
    public static final double TITLE_GAP = 4D;


    /**
     * 仪表盘类型
     */
    public static final int METER_SINGLE_TYPE = 0;
    public static final int METER_MORE_TYPE = 1;


    /**
     * 分析用的 index 表示的类型
     */
    public static final int DAY_TYPE = 1; // 天
    public static final int MONTH_TYPE = 2; // 月
    public static final int YEAR_TYPE = 3; // 年
    /**
     * ChartBaseUtils picks the date unit from these *_TYPE codes; there only HOUR, MINUTE and
     * SECOND change the divisor, and the other three count days.
     */
    public static final int HOUR_TYPE = 4; // 小时
    public static final int MINUTE_TYPE = 5; // 分
    public static final int SECOND_TYPE = 6; // 秒


    /**
     * 坐标轴 两个Y不同的 位置.
     */
    public static final String AXIS_LEFT = "LEFT";
    public static final String AXIS_RIGHT = "RIGHT";

    /**
     * 序列索引 字段
     */
    public static final String SERIES_INDEX = Inter.getLocText("Chart_Series_Index");
    /**
     * Each *_KEYS array holds the same label in China, Japan, Taiwan and US order, as built by
     * getValues. The plain String beside it holds the label in the current language.
     */
    public static final String[] SERIES_INDEX_KEYS = getValues("Chart_Series_Index");
    /**
     * 类型索引
     */
    public static final String CATEGORY_INDEX = Inter.getLocText("Chart_Category_Index");
    public static final String[] CAGORY_INDEX_KEYS = getValues("Chart_Category_Index");
    /**
     * 序列名称 字段
     */
    public static final String SERIES_NAME = Inter.getLocText("ChartF-Series_Name");
    public static final String[] SERIES_NAME_KEYS = getValues("ChartF-Series_Name");
    /**
     * 类型名称
     */
    public static final String CATEGORY_NAME = Inter.getLocText("CategoryName");
    public static final String[] CATEGORY_NAME_KEYS = getValues("CategoryName");
    /**
     * 值
     */
    public static final String VALUE = Inter.getLocText("Value");
    public static final String[] VALUE_KEYS = getValues("Value");
    /**
     * 项目ID.
     */
    public static final String PROJECT_ID = Inter.getLocText("Chart_ProjectID");
    public static final String[] PROJECT_ID_KEYS = getValues("Chart_ProjectID");

    /**
     * 流程名称
     */
    public static final String STEP_NAME = Inter.getLocText("Chart_Step_Name");
    public static final String[] STEP_NAME_KEYS = getValues("Chart_Step_Name");

    /**
     * 流程ID.
     */
    public static final String STEP_INDEX = Inter.getLocText("Chart_Step_Index");
    public static final String[] STEP_INDEX_KYES = getValues("Chart_Step_Index");


    /**
     * 地区名称
     */
    public static final String AREA_NAME = Inter.getLocText("Area_Name");
    public static final String[] AREA_NAMES_KEYS = getValues("Area_Name");

    /**
     * 地区值(地区值 <--> 地图渐变的)
     */
    public static final String AREA_VALUE = Inter.getLocText("Area_Value");
    public static final String[] AREA_VALUE_KEYS = getValues("Area_Value");

    /**
     * 32种标准颜色. 此处尽量均匀排布，在色系
     * 上相似的立开.
     */
    public static final Color[] CHART_COLOR_ARRAY = {
        new Color(0x19, 0x4f, 0x97),
        new Color(0x55, 0x55, 0x55),
        new Color(0xbd, 0x6b, 0x08),
        new Color(0x00, 0x68, 0x6b),
        new Color(0xc8, 0x2d, 0x31),
        new Color(0x62, 0x5b, 0xa1),
        new Color(0x89, 0x89, 0x89),
        new Color(0x9c, 0x98, 0x00),
        new Color(0x00, 0x7f, 0x54),
        new Color(0xa1, 0x95, 0xc5),
        new Color(0x10, 0x36, 0x67),
        new Color(0xf1, 0x92, 0x72),
        new Color(0xc1, 0x8c, 0x00),
        new Color(0x36, 0x36, 0x36),
        new Color(0x42, 0x6f, 0xb3),
        new Color(0x66, 0xbf, 0x7f),
        new Color(0xf9, 0xcd, 0x76),
        new Color(0x39, 0x28, 0x84),
        new Color(0x00, 0xae, 0x71),
        new Color(0x93, 0xaa, 0xd6),
        new Color(0x49, 0x07, 0x61),
        new Color(0xfa, 0xf1, 0x4b),
        new Color(0x95, 0x53, 0x05),
        new Color(0x01, 0x62, 0x41),
        new Color(0x73, 0x88, 0xc1),
        new Color(0x8f, 0x1e, 0x20),
        new Color(0xf9, 0xcd, 0x76),
        new Color(0xd6, 0x9b, 0x01),
        new Color(0xb7, 0xb7, 0xb7),
        new Color(0x51, 0x1f, 0x90),
        new Color(0x99, 0xd0, 0xb9),
        new Color(0xc7, 0xc3, 0x00),
    };

    /* ========================= 决定是否响应点击事件 =========================== */
    //是否显示详细信息
    public static final int INTERACTIVE_TOOLTIP = 0;
    //是否高亮显示当前点
    public static final int INTERACTIVE_HIGHLIGHT = 1;
    //是否显示轴气泡
    public static final int INTERACTIVE_AXISTOOLTIP = 2;
    // 是否自动刷新图表
    public static final int INTERACTIVE_AUTOREFRESH = 3;


    /* ========================= 饼图类型 =========================== */
    // 正常饼图
    public static final int PIE_NORMAL = 1;

    // 饼中饼图
    public static final int PIE_PIE = 2;

    // 复合饼图
    public static final int PIE_BAR = 3;

    // 气泡大小限制值
    public static final int BUBBLE_WIDTH = 8;

    //省略号
    public static final String ELLIPSIS = "…";

    //没有 英文是 None
    public static final String[] NONE_KEYS = getValues("None");

    /**
     * 获得对应的 key 的数据. 由于中英文切换的原因进行的
     *
     * @param key
     * @return 统一单位的形式
     */
    public static String getUnitKey2Value(String key) {
        // The map is built on the first call. Besides the nine unit keys, "None" is added as an
        // alias with the same text as "DataFunction-None".
        if (unit_key_to_value == null) {
            unit_key_to_value = new HashMap();
            for (int i = 0; i < UNIT_I18N_KEYS.length; i++) {
                unit_key_to_value.put(UNIT_I18N_KEYS[i], UNIT_I18N_VALUES[i]);
            }
            unit_key_to_value.put("None", Inter.getLocText("DataFunction-None"));
        }
        // An unknown key, null included, gives null; for example, "Unit_Thousand" gives its
        // localized text.
        if (unit_key_to_value.containsKey(key)) {
            return Utils.objectToString(unit_key_to_value.get(key));
        }
        return null;
    }

    /**
     * 获得对应value的key.
     *
     * @param value 值
     * @return key
     */
    public static String getUnitValueFromKey(String value) {
        // This is the reverse lookup, from localized text back to its key. The "None" alias is not
        // added here, so the shared text maps back to "DataFunction-None". If two keys had the
        // same text, the later key would win, because put overwrites.
        if (unit_value_to_key == null) {
            unit_value_to_key = new HashMap();
            for (int i = 0; i < UNIT_I18N_VALUES.length; i++) {
                unit_value_to_key.put(UNIT_I18N_VALUES[i], UNIT_I18N_KEYS[i]);
            }
        }
        // Text that matches no unit gives null.
        if (unit_value_to_key.containsKey(value)) {
            return Utils.objectToString(unit_value_to_key.get(value));
        }
        return null;
    }

    // 取得 key 在各语言资源中的文字
    private static final String[] getValues(String key) {
        // The locale order is fixed, and every *_KEYS array depends on it.
        Locale[] locales = new Locale[]{
            Locale.CHINA,
            Locale.JAPAN,
            Locale.TAIWAN,
            Locale.US
        };
        String[] ret = new String[locales.length];

        for (int i = 0; i < locales.length; i++) {
            // Bundles are loaded from com/fr/general/locale/fr through Inter's class loader. If a
            // key is missing, getString throws MissingResourceException, and because getValues
            // runs in static initializers, that would make class initialization fail.
            ret[i] = ResourceBundle.getBundle("com/fr/general/locale/fr", locales[i], Inter.class.getClassLoader()).getString(key);
        }

        return ret;
    }

}
