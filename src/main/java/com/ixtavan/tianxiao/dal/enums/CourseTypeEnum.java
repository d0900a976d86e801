package com.ixtavan.tianxiao.dal.enums;

/**
 * Course flags of org_course: is_class, is_course and course_type (1 one-to-one, 2 class, 3 new class shown as a
 * class, 4 live class, 5 video class).
 */
public enum CourseTypeEnum {
    IS_CLASS_FALSE(0, "非班级"),
    IS_CLASS_TRUE(1, "班级"),
    IS_COURSE_FALSE(0, "非课程"),
    IS_COURSE_TRUE(1, "课程"),
    COURSE_TYPE_1v1(1, "1对1"),
    COURSE_TYPE_CLASS(2, "班课"),
    COURSE_TYPE_NEW_CLASS(3, "班课"),
    COURSE_TYPE_CLASS_LIVE(4, "直播课"),
    COURSE_TYPE_CLASS_VIDEO(5, "视频课");

    private Integer code;
    private String msg;

    CourseTypeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The course type of the code, or null. */
    public static CourseTypeEnum getByCode(Integer code) {
        for (CourseTypeEnum type : new CourseTypeEnum[] { COURSE_TYPE_1v1, COURSE_TYPE_CLASS, COURSE_TYPE_NEW_CLASS,
            COURSE_TYPE_CLASS_LIVE, COURSE_TYPE_CLASS_VIDEO }) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isOneToOne(Integer courseType) {
        return COURSE_TYPE_1v1.code.equals(courseType);
    }

    public static boolean isClassCourse(Integer courseType) {
        return COURSE_TYPE_CLASS.code.equals(courseType) || COURSE_TYPE_NEW_CLASS.code.equals(courseType);
    }
}
