/*
 * Builds a sign-in report made of one student's info and a list of courses. Each course holds
 * per-student rows, and each row keeps its lesson sign records sorted by lesson number. Rows are
 * filled through addLessonSignInfo, which also counts signed lessons, and each record's status
 * setter derives its display text from the status code.
 */
package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.constant.SignStatus;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;

/**
 * 签到查询结果统计返回
 */
@Data
@Slf4j
public class LessonSignReportDto {
    private List<OrgCourseInfo> courseList = Lists.newArrayList();
    private StudentInfo studentInfo = new StudentInfo();

    @Data
    public static class StudentInfo {
        String name;
        Long studentId;
    }

    @Data
    public static class OrgCourseInfo {
        private String courseName;
        private Integer lessonCount = 0;
        private Integer studentCount = 0;
        private List<CourseStudentDto> studentList = Lists.newLinkedList();
    }

    @Data
    public static class CourseStudentDto {
        private String studentName;
        private Integer signCount = 0;
        private List<StudentLessonSignInfoDto> lessonList = Lists.newArrayList();

        /**
         * Skips null input. signCount rises only when the status equals the SIGNED code. The new
         * record goes before the first entry whose lessonNumber is greater or equal, or at the end
         * if there is none; e.g. numbers 1,3 plus 2 gives 1,2,3, and a second 3 lands ahead of the
         * existing 3.
         */
        public void addLessonSignInfo(StudentLessonSignInfoDto lessonSignInfo) {
            if (lessonSignInfo == null) {
                return;
            }
            log.debug("lessonSignInfo ={}", lessonSignInfo);
            if (lessonSignInfo.getSignStatus() == SignStatus.SIGNED.getCode()) {
                signCount++;
            }
            // keep lessons ordered by lesson number
            if (CollectionUtils.isNotEmpty(lessonList)) {
                for (int i = 0; i < lessonList.size(); i++) {
                    if (lessonSignInfo.getLessonNumber() <= lessonList.get(i).getLessonNumber()) {
                        lessonList.add(i, lessonSignInfo);
                        return;
                    }
                }
            }
            lessonList.add(lessonSignInfo);
        }
    }

    @Data
    public static class StudentLessonSignInfoDto {
        private Long lessonId;
        private Integer lessonNumber;
        private Integer signStatus;
        private String signStatusStr;
        private String signRemark;

        /**
         * Replaces the generated setter so that signStatusStr always comes from the SignStatus
         * looked up for the same code.
         */
        public void setSignStatus(Integer signStatus) {
            SignStatus status = SignStatus.getSignStatusByCode(signStatus);
            this.signStatus = signStatus;
            this.signStatusStr = status.getMessage();
        }
    }
}
