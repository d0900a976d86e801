package com.ixtavan.tianxiao.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese characters to pinyin (pinyin4j, without tones; a character with several readings takes its first).
 * Other characters are kept as they are.
 */
public final class HanZiPinYinUtils {

    private HanZiPinYinUtils() {
    }

    /** The pinyin of the text in lower case, e.g. "张三" gives "zhangsan"; null for null. */
    public static String getLowerCasePinYin(String text) {
        String pinyin = trans2PinYin(text);
        return pinyin == null ? null : pinyin.toLowerCase();
    }

    /** The pinyin of the text, characters other than Chinese kept as they are; null for null. */
    public static String trans2PinYin(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = pinyinOf(c);
            sb.append(pinyin == null ? String.valueOf(c) : pinyin);
        }
        return sb.toString();
    }

    /** The first letter of each character's pinyin in upper case, e.g. "一班" gives "YB"; null for null. */
    public static String getInitialStr(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = pinyinOf(c);
            sb.append(pinyin == null ? c : pinyin.charAt(0));
        }
        return sb.toString().toUpperCase();
    }

    private static String pinyinOf(char c) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }
}
