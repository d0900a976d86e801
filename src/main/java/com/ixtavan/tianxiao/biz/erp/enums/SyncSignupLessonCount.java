/*
 * Two sync states: code 0 means not synced and code 1 means synced; getByCode turns a stored int
 * back into its constant.
 */
package com.ixtavan.tianxiao.biz.erp.enums;

public enum SyncSignupLessonCount {
    SYNC_INIT(0, "未同步"),
    SYNC_SIGNUP(1, "同步完成"),;

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    private SyncSignupLessonCount(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Any code other than 0 or 1 returns null rather than throwing, so callers must handle null.
     */
    public static SyncSignupLessonCount getByCode(int code) {
        for (SyncSignupLessonCount type : SyncSignupLessonCount.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }
}
