package com.fr.base;

import com.fr.general.Inter;

import java.util.Locale;

public class BrowserI18N {

    /**
     * 获取多语言字符串，缺省区域为美式英文或简体中文
     * @param key   字符串的key
     * @param locale  区域类型
     * @return 多语言字符串
     */
    public static String getLocText(String key, Locale locale) {
        // The fallback locale is US English when English is forced, otherwise Simplified Chinese.
        return Inter.getLocText(key, locale, (FRContext.isShouldForceEnglish()) ? Locale.US : Locale.SIMPLIFIED_CHINESE);
    }

}
