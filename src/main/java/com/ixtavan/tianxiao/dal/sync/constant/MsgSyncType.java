/*
 * Holds the int code and label of each sync job kind; the code, not the ordinal, is the value that
 * getSyncTimestampByType matches.
 */
package com.ixtavan.tianxiao.dal.sync.constant;

/**
 * Kinds of incremental sync jobs; each keeps its cursor in one tx_msg_sync_timestamp row keyed by
 * syncType.
 */
public enum MsgSyncType {
    CONSULT_MSG_STAT(1, "咨询消息统计"),
    CONSULT_IM_STAT(2, "IM咨询统计"),
    CONSULT_USER_STAT(3, "线索统计"),
    CONSULT_SIGNUP_STAT(4, "报名统计"),
    CONSULT_3810_PURCHASE_STAT(5, "3810订单统计"),
    MESSAGE_RECORD_SOURCE_MONTH(6, "消息来源月统计"),
    CONSULT_USER_SOURCE_MONTH(7, "线索来源月统计"),
    USER_SOURCE(8, "用户来源日统计"),
    CLUE_SOURCE(9, "线索来源日统计"),
    IM_STU(10, "IM学员信息"),
    CW_SIGNUP_RECORD(11, "报名记录"),
    FEE_SIGNUP_COURSE(12, "报名课程费用"),
    FEE_SIGNUP_REFUND(13, "退费"),
    FEE_TRANSFER_REFUND(14, "转班退费"),
    LESSON_STUDENT_DEFAULT_COMMENT(15, "课节默认评价"),
    ADD_STU(16, "新增学员"),
    COURSE_PURCHASE(17, "课程订单"),
    SIGNUP_PURCHASE(18, "报名订单");

    /**
     * Stored in the cursor rows, so changing a constant's number would detach it from its existing
     * row; the codes run from 1 to 18 without gaps.
     */
    private int syncType;
    private String desc;

    MsgSyncType(int syncType, String desc) {
        this.syncType = syncType;
        this.desc = desc;
    }

    public int getSyncType() {
        return syncType;
    }

    public String getDesc() {
        return desc;
    }
}
