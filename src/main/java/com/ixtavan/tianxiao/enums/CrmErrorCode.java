/*
 * Enumerates the CRM error codes, each tagged with its subsystem and message; every constant
 * reports the server side and an unknown platform, and fromCode maps a numeric code back to its
 * constant. The thousands digit of each code matches its Subsystem code: 4xxx STUDENT (4), 7xxx
 * CONSULT (7), 6xxx ORGANIZATION (6).
 */
package com.ixtavan.tianxiao.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

/**
 * Error codes of the CRM side (students, consult clues, campuses, search index). Codes are unique here, since
 * callers compare them.
 */
public enum CrmErrorCode implements UniverseErrorCode {
    FORMAT_ERROR(Subsystem.STUDENT, 4001, "数据格式错误"),
    STUDENT_HAS_EXISTS(Subsystem.STUDENT, 4002, "学员已存在"),
    MOBILE_EXIST(Subsystem.STUDENT, 4003, "手机号已存在"),
    EXCEL_TEMPLATE_VALIDATE_FAIL(Subsystem.STUDENT, 4004, "Excel模板校验不通过"),
    SOLR_EXCEPTION(Subsystem.STUDENT, 4005, "搜索服务异常"),
    CUSTOM_HAS_EXISTS(Subsystem.CONSULT, 7001, "线索已存在"),
    CONSULTER_NOT_EXISTS(Subsystem.CONSULT, 7002, "线索不存在"),
    CONSULTER_IS_DELETED(Subsystem.CONSULT, 7003, "线索已删除"),
    CONSULTER_INFO_IS_STUDENT(Subsystem.CONSULT, 7004, "线索已转为学员"),
    CONSULTER_INFO_NO_PERMISSON(Subsystem.CONSULT, 7005, "无权操作该线索"),
    CONSULTER_PULL_BY_OTHER(Subsystem.CONSULT, 7006, "线索已被他人领取"),
    CONSULTER_PULL_FAIL_BY_SETTING_MAX_CLUE_COUNT(Subsystem.CONSULT, 7007, "领取失败: 已达到可持有线索的上限"),
    CONSULTER_PUSH_FAIL_BY_SETTING_CLUE_ALLOT(Subsystem.CONSULT, 7008, "放入公海失败: 分配设置不允许"),
    CONSULTER_PUSH_FAIL_BY_SETTING_RETURN_CLUE(Subsystem.CONSULT, 7009, "放入公海失败: 退回设置不允许"),
    CONSULTER_ASSIGN_FAIL_BY_SETTING_CLUE_ALLOT(Subsystem.CONSULT, 7010, "分配失败: 分配设置不允许"),
    EXCESS_CAMPUS_COUNT(Subsystem.ORGANIZATION, 6001, "校区数量已达上限"),
    EXCESS_CASCADE_ACCOUNT_COUNT(Subsystem.ORGANIZATION, 6002, "子账号数量已达上限"),
    ORG_ACCOUNT_TYPE_ERROR(Subsystem.ORGANIZATION, 6003, "机构账号类型错误");

    private final Subsystem subsystem;
    private final int code;
    private final String message;

    CrmErrorCode(Subsystem subsystem, int code, String message) {
        this.subsystem = subsystem;
        this.code = code;
        this.message = message;
    }

    /**
     * Every CRM code is reported as a server-side error, whatever its subsystem.
     */
    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public Subsystem getSystem() {
        return subsystem;
    }

    @Override
    public Platform getPlatform() {
        // No platform is recorded for these codes.
        return Platform.UNKNOW;
    }

    @Override
    public int getSubsystemErrorCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Linear search over all constants by code alone, ignoring subsystem; e.g. fromCode(7005)
     * gives CONSULTER_INFO_NO_PERMISSON, while a code not listed here, such as 5001, gives
     * CommonErrorCode.UNKNOW. It is an instance method, so any constant can be the receiver.
     */
    @Override
    public UniverseErrorCode fromCode(int errorCode) {
        for (CrmErrorCode crmErrorCode : values()) {
            if (crmErrorCode.code == errorCode) {
                return crmErrorCode;
            }
        }
        return CommonErrorCode.UNKNOW;
    }
}
