/*
 * Lists batch lesson operations, each with a fixed int code and a Chinese description; getByCode
 * turns a stored code back into its constant.
 */
package com.ixtavan.tianxiao.biz.erp.enums;

public enum BatchOperateType {

    del_lesson(11, "删除课程"),
    add_student(21, "添加学员"),
    del_student(22, "删除学员"),
    change_teacher(23, "变更老师"),
    change_classroom(24, "变更教师"),
    change_time(25, "变更时段"),
    change_lesson_name(31, "修改课节名称");

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    private BatchOperateType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans values() in order and returns the first match; a code with no constant, such as 12,
     * returns null, so callers must check for null.
     */
    public static BatchOperateType getByCode(int code) {
        for (BatchOperateType type : BatchOperateType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }
}
