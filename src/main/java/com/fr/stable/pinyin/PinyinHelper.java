package com.fr.stable.pinyin;

import com.github.stuxuhai.jpinyin.ChineseHelper;
import com.github.stuxuhai.jpinyin.PinyinException;

/**
 * Pinyin of Chinese characters, over jpinyin.
 */
public class PinyinHelper {

    /**
     * The first letter of each Chinese character's pinyin, other characters kept as they are
     * (the text itself if jpinyin can't read it).
     */
    public static String getShortPinyin(String str) {
        try {
            return com.github.stuxuhai.jpinyin.PinyinHelper.getShortPinyin(str);
        } catch (PinyinException e) {
            return str;
        }
    }

    public static boolean isChinese(char c) {
        return ChineseHelper.isChinese(c);
    }

    /**
     * The readings of a character in the given format, or null if it has none (not Chinese).
     */
    public static String[] convertToPinyinArray(char c, PinyinFormat format) {
        // The format is mapped by constant name; a name jpinyin lacks makes valueOf throw.
        String[] readings = com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinArray(
                c, com.github.stuxuhai.jpinyin.PinyinFormat.valueOf(format.name()));
        // An empty array becomes null, the sign of a character that isn't Chinese.
        return readings.length == 0 ? null : readings;
    }
}
