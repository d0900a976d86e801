package com.ixtavan.tianxiao.sal.elastic.enums;

/**
 * The lesson figures of a student that the student list can be narrowed by (a range of the figure), each with
 * the field of the students index that holds it.
 */
public enum LessonStatType {
    LEFT_LESSON_COUNT(1, "left_lesson_count"),
    FINISHED_LESSON_COUNT(2, "finished_lesson_count"),
    TOTAL_LESSON_COUNT(3, "total_lesson_count");

    private final int type;
    private final String searchKey;

    LessonStatType(int type, String searchKey) {
        this.type = type;
        this.searchKey = searchKey;
    }

    public int getType() {
        return type;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /** The figure of the type; null for null or an unknown type. */
    public static LessonStatType getByType(Integer type) {
        for (LessonStatType statType : values()) {
            if (type != null && statType.type == type) {
                return statType;
            }
        }
        return null;
    }
}
