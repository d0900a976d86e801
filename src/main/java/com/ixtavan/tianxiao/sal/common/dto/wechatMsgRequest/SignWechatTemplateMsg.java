/*
 * Holds the data for a sign-in WeChat template message and turns it into display text. The fields
 * are student, organization, course and teacher names, epoch-millisecond times and an int sign
 * status code. The time range is formatted by the inherited course-time helper, and the sign time
 * is formatted as yyyy-MM-dd HH:mm. newInstance fills every field through the Lombok setters, and
 * getType pins the message type to SIGNUP_WECHAT_TEMPLATE.
 */
package com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest;

import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constants.sms.TxWechatTemplateMsgType;
import com.ixtavan.tianxiao.sal.common.dto.WechatMsgTypeSuper;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;

import lombok.Data;

@Data
public class SignWechatTemplateMsg extends WechatMsgTypeSuper {
	
	private String studentName;
	private String orgName;
	private int  signStatus;
	private String courseName;
	private Long startTime;
	private Long endTime;
	private Long signTime;
	private String teacherName;
	private String extension;
	private String scheduleUrl;

	public String createTimeRangeStr() {
		return super.createCourseTime(startTime, endTime);
	}
	
	/**
	 * signTime is read as epoch milliseconds and printed only to the minute, so seconds are
	 * dropped.
	 */
	public String getSignTimeStr() {
		return DateUtil.getStrByDateFormate(new Date(signTime),"yyyy-MM-dd HH:mm");
	}
	
	/**
	 * The return type is Object rather than String; the value is whatever SignStatus.createSignStr
	 * produces for the stored int code.
	 */
	public Object getSignStatusStr() {
		return SignStatus.createSignStr(signStatus);
	}
	
	@Override
	public TxWechatTemplateMsgType getType() {
		return TxWechatTemplateMsgType.SIGNUP_WECHAT_TEMPLATE;
	}

	/**
	 * signStatus arrives as an Integer and is unboxed into the int field by its setter. signTime
	 * arrives as a primitive long and is boxed into the Long field.
	 */
	public static SignWechatTemplateMsg newInstance(String studentName, String orgName, Integer signStatus,
			String courseName, Long startTime, Long endTime, long signTime, String teacherName, String extension,
			String scheduleUrl){
		SignWechatTemplateMsg signWechatTemplateMsg = new SignWechatTemplateMsg();
		signWechatTemplateMsg.setCourseName(courseName);
		signWechatTemplateMsg.setEndTime(endTime);
		signWechatTemplateMsg.setExtension(extension);
		signWechatTemplateMsg.setOrgName(orgName);
		signWechatTemplateMsg.setScheduleUrl(scheduleUrl);
		signWechatTemplateMsg.setSignStatus(signStatus);
		signWechatTemplateMsg.setSignTime(signTime);
		signWechatTemplateMsg.setStartTime(startTime);
		signWechatTemplateMsg.setStudentName(studentName);
		signWechatTemplateMsg.setTeacherName(teacherName);
		return signWechatTemplateMsg;
	}
	
}
