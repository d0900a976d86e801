/*
 * Lists the lesson-conflict outcomes, each with an integer code and a note. A static map lets a
 * code be turned back into its constant.
 */
package com.ixtavan.tianxiao.sal.course.enums;

import java.util.HashMap;
import java.util.Map;

public enum LessonConflictEnum {

    NO_CONFLICT(-1, "没有冲突"),
    TEACHER_AND_ROOM(0, "老师冲突,教室冲突"),
    TEACHER(1, "老师冲突"), 
    ROOM(2, "教室冲突");
    
    private int code;

    private String note;

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    LessonConflictEnum(int code, String note) {
        this.code = code;
        this.note = note;
    }

    /**
     * Filled in the static block, which runs after every constant is built, so values() returns
     * the full set.
     */
    private static Map<Integer, LessonConflictEnum> map = new HashMap<Integer, LessonConflictEnum>();
    static {
        for (LessonConflictEnum sign : values()) {
            map.put(sign.code, sign);
        }
    }

    /**
     * Looks up the code in the map, for example 2 gives ROOM. A code with no constant, or null,
     * gives null.
     */
    public LessonConflictEnum getSignByCode(Integer code) {
        return map.get(code);
    }
}
