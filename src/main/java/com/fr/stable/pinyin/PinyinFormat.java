package com.fr.stable.pinyin;

/**
 * How pinyin is written (as jpinyin's format of the same name).
 */
public enum PinyinFormat {
    /**
     * Mapped to jpinyin by constant name, so each name here must exist there too.
     */
    WITHOUT_TONE
}
