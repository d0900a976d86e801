/*
 * Cuts a string to at most length characters, so "abcdef" with 3 gives "abc"; null or blank input
 * comes back unchanged.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import org.apache.commons.lang.StringUtils;

public class StringHelper {
    
    public static String subString(String str, int length) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        int max = str.length() > length ? length : str.length();
        return str.substring(0, max);
    }
    
}
