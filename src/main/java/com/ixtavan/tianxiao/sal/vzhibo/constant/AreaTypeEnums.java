package com.ixtavan.tianxiao.sal.vzhibo.constant;

/**
 * The two message areas of a live lesson: the teacher's live area and the discussion area. Each keeps its messages
 * in the Redis list prefix + lessonId and the ids of recalled messages in deleteIndexListPrefix + lessonId.
 */
public enum AreaTypeEnums {

    ZHIBO(0, "TX#VZB#MSG_QUEUE#ZHIBO#", "TX#VZB#MSG_RECALL#ZHIBO#"),
    DISCUSS(1, "TX#VZB#MSG_QUEUE#DISCUSS#", "TX#VZB#MSG_RECALL#DISCUSS#");

    private final int code;
    private final String prefix;
    private final String deleteIndexListPrefix;

    AreaTypeEnums(int code, String prefix, String deleteIndexListPrefix) {
        this.code = code;
        this.prefix = prefix;
        this.deleteIndexListPrefix = deleteIndexListPrefix;
    }

    /** null for a null or unknown code. */
    public static AreaTypeEnums parse(Integer code) {
        if (code != null) {
            for (AreaTypeEnums e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getDeleteIndexListPrefix() {
        return deleteIndexListPrefix;
    }
}
