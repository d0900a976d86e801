package com.ixtavan.tianxiao.sal.marketing.export.dto;

import lombok.Data;

@Data
public class ExportKeyData {
	private String orgShortName;
	/**
	 * Only this number is boxed, so it may be null; the int counters default to 0.
	 */
	private Integer orgNumber;
	private int internalSign;//测试标识
	/**
	 * Lombok drops the "is" prefix here, so the accessors are isHasSubCompus() and
	 * setHasSubCompus().
	 */
	private boolean isHasSubCompus;//是否有本部、子校区
	private String compusTypeDesc;//校区类别（本部、子校区、独立校区）
	private String accountTypeDesc;//账号类别（管理员、教务等）
	private int loginTotal;//后台登录总数
	private int backlogFinish;//代办处理数量
	private int clueTotal;//线索总数-全部状态
	private int incrementStudentTotal;//新增学生数-私海内学生总数
	private int wechatFansTotal;//微信粉丝数-本部和子为统计
	private int courseTotal;//课程总数
	private int arrangedClassTotal;//已排课班级总数（排课数）
	private int courseSmsTotal;//上课通知
	private int signLessonTotal;//点名节数
	private int signStudentTotal;//点名人数
	private int commentByTeacher;//老师点评数量
	private int activityTotal;//营销活动数量
	private int activityAccessTotal;//营销活动中访客数量
	private int uvTotal;//访问人数
	private int pvTotal;//访问量
	private int wechatAuthorizerOfStudentTotal;//微信授权-学生微信数
	private int smsTotal;//短信(总云通消息)发送
	private int orgCallRecordCount;//呼叫系统通话次数
	/**
	 * Durations are kept as text, not numbers.
	 */
	private String orgCallRecordTime;//通话时长
	private int callServiceCount;//外呼通话次数
	private String callServiceDuration;//外呼通话时长
}
