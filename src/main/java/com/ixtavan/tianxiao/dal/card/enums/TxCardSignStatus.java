package com.ixtavan.tianxiao.dal.card.enums;

/**
 * Status of a times-card sign-in (yunying.tx_card_sign.status).
 */
public enum TxCardSignStatus {
    /** Signed by card, not yet bound to a lesson. */
    INIT(0, "未补充"),
    /** Bound to a newly created paid lesson of the student. */
    NEW_LESSON(1, "新建正价课"),
    /** Bound to a trial lesson that became a paid lesson. */
    UPGRADE_TO_PAY_LESSON(2, "试听课转正价课");

    private final int code;
    private final String note;

    TxCardSignStatus(int code, String note) {
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }
}
