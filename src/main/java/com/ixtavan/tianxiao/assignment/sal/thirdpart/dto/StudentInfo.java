package com.ixtavan.tianxiao.assignment.sal.thirdpart.dto;

import lombok.Data;

/**
 * A student of the ERP (id = ERP student id), with the score to enter for a grade.
 */
@Data
public class StudentInfo {

    private Long id;
    private String name;
    private String mobile;
    private String headUrl;
    private String score;
    private String comment;
    private Integer rank;

    public static StudentInfo praseDto(Long id, String name, String mobile, String comment, String score, Integer rank) {
        StudentInfo dto = new StudentInfo();
        dto.setId(id);
        dto.setName(name);
        dto.setMobile(mobile);
        dto.setComment(comment);
        dto.setScore(score);
        dto.setRank(rank);
        return dto;
    }
}
