/*
 * Holds the raw data for one SMS or WeChat push message as a mutable bean. Lombok generates
 * accessors, toString and value-based equals/hashCode from the fields, and static nested types
 * group course, lesson and comment details.
 */
package com.ixtavan.tianxiao.biz.message.dto.request;

import com.ixtavan.tianxiao.consants.UserRole;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 封装了所有短信和微信推送消息所需要的原始信息
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class SendMessageRequestDto {

	/**
	 * 要发送的机构的id
	 */
	private Long orgId;

	/**
	 * 如果要发微信,传递此参数
	 */
	private String weixinOpenId;

	/**
	 * 发送消息对应的用户
	 */
	private UserRole userRole;

	/**
	 * 微信推送点开消息后跳转页所需url
	 */
	private String url;

	/**
	 * 微信推送第一条extension
	 */
	private String extension;

	/**
	 * 短信/微信第二条消息内容
	 */
	private String smsContent;

	/**
	 * 消息中使用的机构名、用户名和课程名
	 */
	private String orgName;
	private String userName;
	private String courseName;

	/**
	 * 课程或课节相关消息传递对应的info对象,并传递其中的字段
	 */
	private CourseInfoDto courseInfo;

	/**
	 * Because this type also gets Lombok equals, two outer DTOs compare their course details field
	 * by field, not by reference.
	 */
	@Getter
	@Setter
	@ToString
	@EqualsAndHashCode
	public static class CourseInfoDto {
		private String courseTeacherName;
		private Date courseStartTime;
		private Date courseEndTime;
	}

	private LessonInfoDto lessonInfo;

	@Getter
	@Setter
	@ToString
	@EqualsAndHashCode
	public static class LessonInfoDto {
		/**
		 * Unlike the Date and String fields, which stay null when unset, the int fields default to
		 * 0.
		 */
		private int lessonNumber;
		private Date lessonStartTime;
		private Date lessonEndTime;
		private String classRoom;
		private String teacherName;
		private int presentStudentCount;
	}

	@Getter
	@Setter
	@ToString
	@EqualsAndHashCode
	public static class CommentInfoDto {
		private int noCommentCount;
	}

}
