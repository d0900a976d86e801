package com.ixtavan.tianxiao.dal.comment.constant;

import java.util.Date;

/**
 * Comment state of a lesson for a user: a lesson can be commented once it has ended, for
 * {@link #COMMENT_DAYS} days.
 */
public enum CommentStatus {
    NOT_BEGIN(0, "未开始"),
    NOT_COMMENT(1, "待评价"),
    COMMENTED(2, "已评价"),
    TIME_OUT(3, "已过期");

    /** Days after the lesson's end during which it can be commented. */
    public static final int COMMENT_DAYS = 7;

    private final int code;
    private final String message;

    CommentStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The state of an uncommented lesson by its times: NOT_BEGIN until it has ended, then
     * NOT_COMMENT; with checkTimeout, TIME_OUT once COMMENT_DAYS have passed since its end.
     */
    public static CommentStatus getCommentStatusByTime(Date startTime, Date endTime, boolean checkTimeout) {
        long now = System.currentTimeMillis();
        if (endTime == null || endTime.getTime() > now) {
            return NOT_BEGIN;
        }
        if (checkTimeout && now - endTime.getTime() > COMMENT_DAYS * 24L * 3600 * 1000) {
            return TIME_OUT;
        }
        return NOT_COMMENT;
    }
}
