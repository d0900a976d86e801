package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.Data;

import java.util.List;

/**
 * The students of several lessons of a course: who is in all of them and who in only some.
 */
@Data
public class MultiLessonsUnionStudentsResponse {
    private Long courseId;
    private String courseName;
    private Integer courseType;
    private List<Long> lessonIds;
    private List<String> lessonNames;
    private List<Integer> indexes;
    private List<Long> studentsInAllLessons;
    private List<Long> studentsInPartLessons;
    private List<UnionStudent> unionStudents;

    @Data
    public static class UnionStudent {
        private Long studentId;
        private Long userId;
        private String name;
        private String mobile;
        private String pinyinName;
        private String initial;
        private String avatarUrl;
        private List<Long> lessonIds;
        private int arrangedLessonNum;
    }
}
