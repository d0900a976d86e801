/*
 * Maps integer codes 0 to 8 to constants that each carry a Chinese label, and getByType turns a
 * code back into its constant.
 */
package com.ixtavan.tianxiao.dal.roster.constant;

public enum CommentSearchType {
    ALL(0, "全部"), STUDENT_CENTER(1, "学员中心"), GROW_RECORD(2, "成长记录"), SIGNUP(
            3, "报名"), TRANSFER_CLASS(4, "转班"), QUIT_CLASS(5, "退班"), OTHER_HAND_COMMENT(
            6, "其他人工记录"), OTHER_SYSTEM_COMMENT(7, "其他系统记录"),
    RECHARGE(8,"充值");

    private int searchType;
    private String desc;

    CommentSearchType(int searchType, String desc) {
        this.searchType = searchType;
        this.desc = desc;
    }

    public static CommentSearchType getByType(int type) {
        for (CommentSearchType searchType : CommentSearchType.values()) {
            if (type == searchType.searchType) {
                return searchType;
            }
        }
        // Any code with no match, such as 9, falls back to ALL, the same result as code 0.
        return ALL;
    }


}
