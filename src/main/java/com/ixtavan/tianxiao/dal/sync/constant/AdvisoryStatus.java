package com.ixtavan.tianxiao.dal.sync.constant;

/**
 * Handling status of a student advisory (org_student_advisory.status).
 */
public enum AdvisoryStatus {
    UNTREATED(0, "未处理"),
    TREATED(1, "已处理"),
    INVALID(2, "无效");

    private int code;
    private String note;

    AdvisoryStatus(int code, String note) {
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    /**
     * The status of the code, or null for null or an unknown code.
     */
    public static AdvisoryStatus getByCode(Integer code) {
        if (code != null) {
            for (AdvisoryStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
        }
        return null;
    }
}
