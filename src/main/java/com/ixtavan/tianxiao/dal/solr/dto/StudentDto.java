package com.ixtavan.tianxiao.dal.solr.dto;

import java.util.Date;

import lombok.Data;

/**
 * One student of the student list (from the search index or the database), with the class-hour figures of
 * its main class.
 */
@Data
public class StudentDto {
    private Long studentId;
    private Long userId;
    private String name;
    private String mobile;
    private String weixin;
    private String pinyin;
    private Long avatar;
    private Integer stuLessonStatus;
    private Date createTime;
    private Date lastRemindTime;
    private Long courseId;
    private Integer leftClassHour;
    private Integer finishClassHour;
    private boolean hasLesson;
    /** The first letter of the pinyin, lower case. */
    private String initial;
    private String typeMark;
    private String avatarUrl;
    private String remainTuition;
    private String className;
    private Integer gender;
}
