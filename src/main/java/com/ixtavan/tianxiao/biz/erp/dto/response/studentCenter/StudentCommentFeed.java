package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A growth-record entry; its data is the comment as the student comment service builds it.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class StudentCommentFeed extends UCStudentFeed {

    private CommentInfoDto data;
}
