package com.ixtavan.tianxiao.sal.course.constant;

/**
 * How lessons of a course are held: org_course.lesson_way. New courses are STU_ACTIVE (the student
 * comes to the class).
 */
public enum LessonWay {
    STU_ACTIVE(1), TEACHER_ACTIVE(2);

    private final int value;

    LessonWay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
