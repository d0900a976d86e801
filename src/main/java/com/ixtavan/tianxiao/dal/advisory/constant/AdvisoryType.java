/*
 * Enumerates where a student advisory came from, pairing each integer code with a Chinese label
 * and a table name. A static block fills two lookup maps once at class load, so lookups by code or
 * by table name are plain map reads.
 */
package com.ixtavan.tianxiao.dal.advisory.constant;

import com.google.common.collect.Maps;

import java.util.Map;

public enum AdvisoryType {
    TRIAL_COURSE(0, "预约试听", "cdb.org_course"),
    TEL_ADVISORY(1, "来电咨询", "cdb.org_course"),
    CLASS_COURSE_ADVISORY(2, "班课咨询", "cdb.teacher_class_course"),
    ORG_ADVISORY(3, "机构主页","yunying.org_account"),
    TEACHER(4, "老师咨询", "cdb.teacher"),
    TEACHER_COURSE(5, "一对一咨询", "cdb.teacher_course"),
    GOLD_ORG_STUDENT_ADVISORY(6, "生源留单", "jigou");

    private int code;
    private String note;
    private String table;

    private static Map<Integer, AdvisoryType> map = Maps.newHashMap();
    /**
     * TRIAL_COURSE and TEL_ADVISORY share cdb.org_course, so the later put keeps TEL_ADVISORY for
     * that key.
     */
    private static Map<String, AdvisoryType> tableMap = Maps.newHashMap();

    static {
        for (AdvisoryType at : values()) {
            map.put(at.code, at);
            tableMap.put(at.table, at);
        }
    }

    AdvisoryType(int code, String note) {
        this.code = code;
        this.note = note;
    }

    AdvisoryType(int code, String note, String table) {
        this.code = code;
        this.note = note;
        this.table = table;
    }

    public String getTable() {
        return table;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public static AdvisoryType getTypeByCode(Integer code) {
        return map.get(code);
    }


    /**
     * This String overload looks up by table name; an unknown code or table gives null.
     */
    public static AdvisoryType getTypeByCode(String table) {
        return tableMap.get(table);
    }
}
