package com.ixtavan.tianxiao.sal.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Text pieces of lesson notices.
 */
public class NotifyMessageUtils {

    /**
     * The lesson's name as shown after a course name: "" when blank, else the name, in brackets
     * when {@code bracket} is set (e.g. "(第3课)").
     */
    public static String generateLessonName(String lessonName, boolean bracket) {
        if (StringUtils.isBlank(lessonName)) {
            return "";
        }
        return bracket ? "(" + lessonName.trim() + ")" : lessonName.trim();
    }
}
