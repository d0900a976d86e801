/*
 * Holds fixed caps on counts of tags, fields and choices and on label lengths.
 */
package com.ixtavan.tianxiao.sal.student.constant;

public class Biz {
    public static final int MAX_TAGS = 30;
    public static final int MAX_FIELDS = 50;
    public static final int MAX_CHOICE = 8;
    public static final int MAX_LABEL_LENGTH = 15;
    public static final int MAX_CHOICE_LABEL_LENGTH = 10;
}
