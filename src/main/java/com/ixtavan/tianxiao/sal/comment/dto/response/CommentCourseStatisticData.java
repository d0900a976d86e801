/*
 * A per-class comment statistics row; scoreChange defaults to 0 rather than null, so it is set
 * even if never computed.
 */
package com.ixtavan.tianxiao.sal.comment.dto.response;

import lombok.Data;

import java.util.List;

@Data

public class CommentCourseStatisticData {
	private Long classId;//班级id
	private String className;//班级名称
	private List<CommentUserDto> teachers;//老师信息
	private Long studentCommentRatio;//学生已评论
	private Long teacherCommentRatio;//老师已评论
	private Long score;//分数
	private Long scoreChange=0L;//变化分数
	private Long recentLessonId;//最近上课lessonId

}
