package com.ixtavan.tianxiao.sal.vzhibo.constant;

/** The kind of user of an event or an audience entry (tx_vzhibo_event_log.user_type, AudienceDto.type). */
public enum TxVZhiBoUserType {

    JIGOU(1, "机构"),
    CASCADE_ACCOUNT(2, "子账号"),
    STUDENT(3, "学生"),
    CLUE(4, "线索"),
    CONSULT(5, "咨询");

    private final int code;
    private final String desc;

    TxVZhiBoUserType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** null for a null or unknown code. */
    public static TxVZhiBoUserType getUserTypeByCode(Integer code) {
        if (code != null) {
            for (TxVZhiBoUserType e : values()) {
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

    public String getDesc() {
        return desc;
    }
}
