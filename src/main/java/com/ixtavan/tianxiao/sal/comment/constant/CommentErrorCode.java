/*
 * Comment-related error codes, each pairing a numeric subsystem code with a user-facing message,
 * exposed through the UniverseErrorCode interface. Every constant reports the same server side,
 * student subsystem and PC platform. fromCode maps a number back to its constant.
 */
package com.ixtavan.tianxiao.sal.comment.constant;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

public enum CommentErrorCode implements UniverseErrorCode {
    UNKNOW(1, "未知类型错误"),
    COURSE_NOT_EXIST(2001, "课程不存在"),
    USER_ROLE_ERRER(2002, "角色错误"),
    COMMENT_NOT_EXSIST(2003, "评价不存在"),
    NOT_IN_LESSON(2004, "学员或者老师不属于该课节"),
    LESSON_NOT_END(2005, "课节未结束暂时不能评价"),
    COMMENT_TIME_OUT(2006, "评价有效期结束，不能再评价"),
    COMMENT_REPEAT(2007, "不能重复评价"),
    CONTENT_TOO_LONG(2008, "评价内容过长"),
    COMMENT_RANK_NULL(2009, "您的机构暂未获得学生评价"),
    LESSON_WITH_COMMENT(2010, "课节已被评价，不能删除"),
    LESSON_WITH_SIGN(2011, "课节已有签到，不能删除");

    /**
     * These fields are fixed defaults shared by all constants, because the constructor sets only
     * code and message.
     */
    private ErrorSide errorSide = ErrorSide.SERVER;
    private Subsystem subsystem = Subsystem.STUDENT;
    private Platform platform = Platform.PC;
    private int code;
    private String message;


    CommentErrorCode(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    @Override
    public ErrorSide getErrorSide() {
        return errorSide;
    }

    @Override
    public Subsystem getSystem() {
        return subsystem;
    }

    @Override
    public Platform getPlatform() {
        return platform;
    }

    @Override
    public int getSubsystemErrorCode() {
        return code;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * The loop scans values() in order, so an unmatched code such as 9999 yields UNKNOW rather
     * than null; the receiver constant does not matter.
     */
    @Override
    public CommentErrorCode fromCode(int code) {
        for (CommentErrorCode errorCode : CommentErrorCode.values()) {
            if (errorCode.getSubsystemErrorCode() == code) {
                return errorCode;
            }
        }
        return UNKNOW;
    }
}
