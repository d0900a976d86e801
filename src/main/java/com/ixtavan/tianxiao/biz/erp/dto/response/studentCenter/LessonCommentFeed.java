/*
 * Adds a nested CommentData payload for a lesson comment to the fields inherited from
 * UCStudentFeed; equality and hashing ignore those inherited fields.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper=false)
@ToString
public class LessonCommentFeed extends UCStudentFeed {
	
	private CommentData data;


	@Data
	@ToString
	@EqualsAndHashCode
	public static class CommentData {
		private Long          lessonId;
		private String        opName;
		private String        opAvatar;
		private String        courseName;
		private Date          createTime;
		private String        content;
		private String        customFastComment;
		/**
		 * Starts as an empty list, so it is never null unless a setter assigns null.
		 */
		private List<String>  picUrls        = Lists.newArrayList();
		private Integer       starScore;
		/**
		 * Starts at zero rather than null.
		 */
		private Integer       soundLength    = 0;
		private String        soundLink;
	}

}
