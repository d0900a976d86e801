package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Follow-up type of a comment: 0-5 电话跟进, QQ跟进, 邀请电话, 家访, 面访, 其他.
 */
public enum CommentType {
    PHONE(0, "电话跟进"),
    QQ(1, "QQ跟进"),
    INVITE_PHONE(2, "邀请电话"),
    HOME_VISIT(3, "家访"),
    FACE_VISIT(4, "面访"),
    OTHER(5, "其他");

    private int code;
    private String label;

    CommentType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Label of the code, or "" for null or an unknown code.
     */
    public static String getLabel(Integer code) {
        if (code != null) {
            for (CommentType type : values()) {
                if (type.code == code) {
                    return type.label;
                }
            }
        }
        return "";
    }
}
