/*
 * Serializable request DTO of comment query filters by org, student, tag, comment and user, with
 * paging that starts after lastCommentId.
 */
package com.ixtavan.tianxiao.sal.student.dto.request;

import java.io.Serializable;

import lombok.Data;

@Data
public class StudentCommenRequestDto implements Serializable {

	private static final long serialVersionUID = 8290525123798233050L;

	private Long orgId;

	private Long studentId;

	private Long tagId;

	private Long commentId;

    private Integer casCadeId;
    
    private Boolean isStudent;

    private Integer applicationType;

    private Long userId;//学生userid 

    /**是否排除离校成长档案(1=不排除,2|其他数字=排除)*/
    private Integer isGrowthComment = 1;
    
    /** 上一页的最后一个Id(0为从第一页开始) */
    private Integer lastCommentId;
    
    /**
     * Primitive boolean, so it is never null and is false unless set.
     */
    private boolean needSetClassHour = false;

}
