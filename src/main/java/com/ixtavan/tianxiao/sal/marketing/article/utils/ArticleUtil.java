/*
 * Builds a short plain-text digest from HTML article content.
 */
package com.ixtavan.tianxiao.sal.marketing.article.utils;

import com.ixtavan.tianxiao.sal.marketing.commons.utils.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ArticleUtil {

    public static String getDigest(String content) {
        // Null, empty or whitespace-only content gives an empty digest.
        if(StringUtils.isBlank(content)){
            return "";
        }
        // Removes every span from a '<' to the next '>', so "<p>Hi</p>" becomes "Hi"; entities
        // such as &nbsp; remain.
        String regEx_html = "<[^>]+>";
        Pattern pattern = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        String text = matcher.replaceAll("");
        text = text.trim();
        return StringHelper.subString(text, 20);
    }
    
}
