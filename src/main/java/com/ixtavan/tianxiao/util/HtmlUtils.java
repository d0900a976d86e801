package com.ixtavan.tianxiao.util;

import java.util.regex.Pattern;

/**
 * HTML text helpers.
 */
public final class HtmlUtils {

    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]+>");

    private HtmlUtils() {
    }

    /** The text without its HTML tags (script and style blocks dropped whole), trimmed; null stays null. */
    public static String delHTMLTag(String html) {
        if (html == null) {
            return null;
        }
        String text = SCRIPT.matcher(html).replaceAll("");
        text = STYLE.matcher(text).replaceAll("");
        return TAG.matcher(text).replaceAll("").trim();
    }
}
