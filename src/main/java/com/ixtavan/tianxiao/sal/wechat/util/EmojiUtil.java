package com.ixtavan.tianxiao.sal.wechat.util;

/**
 * Emoji in text (which the MySQL utf8 columns can not hold).
 */
public final class EmojiUtil {

    private EmojiUtil() {
    }

    /** Whether the text holds an emoji: a character outside the basic plane, or of the symbol/dingbat blocks. */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
