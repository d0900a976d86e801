/*
 * Enumerates change events, each with an int type code and a description, and maps a stored code
 * back to its constant through getByType.
 */
package com.ixtavan.tianxiao.constant;

public enum KexiaoChangeEvent {
    START(1, "开课时间变化"),
    KEXIAO_REUL(2,"课消规则变化"),
    BATCH_SIGN(3,"批量签到"),
    FAST_SIGN(4,"快速签到"),
    ADD_SIGNUP_INFO(5,"补充报名信息"),
    DEL_LESSON(6,"删除课节"),
    DEL_STUDENT_LESSON(7,"删除学生课节"),
    CANCEL_SIGN(8,"取消签到"),
    STUDENT_LESSON_CHANGE(9,"课节时长变更"),
    ;

    private int type;
    private String desc;

    private KexiaoChangeEvent(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans values() in declaration order and returns the constant whose code equals type; an
     * unknown code such as 0 or 10 returns null, so callers must null-check.
     */
    public static KexiaoChangeEvent getByType(int type) {
        for (KexiaoChangeEvent kexiaoChangeEvent : KexiaoChangeEvent.values()) {
            if(kexiaoChangeEvent.getType() == type) {
                return kexiaoChangeEvent;
            }
        }
        return null;
    }
}
