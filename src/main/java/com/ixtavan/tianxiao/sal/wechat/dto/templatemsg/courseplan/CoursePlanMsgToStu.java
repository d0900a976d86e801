/*
 * Carries one student's course-schedule notice and renders it as template-message JSON.
 * buildTemplateMsg formats a greeting from the student, organization and course names. It fills
 * keyword1 to keyword5 with the student, the day and time span, the course, the teacher and a
 * contact line ending in orgMobile, then hands them with openId and the template id to the base
 * builder. fromJsonStr and toJsonStr read and write the same nine keys beside the base fields
 * handled by fillBaseInfo and getBaseJson. equals and hashCode cover only the nine declared
 * fields.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.courseplan;

import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

public class CoursePlanMsgToStu extends WechatTemplateMsg {

	private Integer orgId;
	private String openId;
	private String orgName;
	private String courseName;
	private String studentName;
	private String teacherName;
	/**
	 * Epoch milliseconds, as passed to new Date when building the message.
	 */
	private Long startTime;
	private Long endTime;
	private String orgMobile;

	public CoursePlanMsgToStu() {
		msgType = WechateTemplateMsgType.COURSE_PLAN_TO_STU;
	}
	
	public String buildTemplateMsg(String templateId) {

		// String.format prints a null argument as the text null, so an unset studentName makes the
		// greeting begin with 【null】.
		String firstFmt = "【%s】,您好:\n\n您在【%s】的【%s】已经完成课程安排。\n";
		this.first = String.format(firstFmt, studentName, orgName, courseName);
		this.remark = "\n点击查看课表。";
		JSONObject data = new JSONObject();

		data.put("keyword1", getTemplateMsgNode(this.studentName));
		// A span is shown only when both bounds are present; otherwise keyword2 is a dash. The day
		// comes from startTime alone, so a span crossing midnight still shows one date. Times use
		// the JVM default time zone, giving text shaped like yyyy-MM-dd HH:mm - HH:mm.
		if (startTime != null && endTime != null) {
			// Fresh formatter instances per call, since SimpleDateFormat keeps mutable state and
			// is not safe to share across threads.
			SimpleDateFormat daySdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
			data.put("keyword2", getTemplateMsgNode(
					String.format("%s %s - %s", daySdf.format(new Date(startTime)), timeSdf.format(new Date(startTime)),
							timeSdf.format(new Date(endTime)))));
		} else {
			data.put("keyword2", getTemplateMsgNode("-"));
		}
		data.put("keyword3", getTemplateMsgNode(this.courseName));
		// A null teacher shows as a dash. Objects from fromJsonStr always hold a string here,
		// because optString returns a default rather than null.
		data.put("keyword4", getTemplateMsgNode(
				(this.teacherName) != null ? this.teacherName : "-"));
		// String concatenation turns a null orgMobile into the text null instead of throwing.
		data.put("keyword5", getTemplateMsgNode("如有疑问,请联系机构:" + orgMobile));

		return super.buildBaseTemplateMsg(openId, templateId, data).toString();
	}

	/**
	 * Missing keys take the json-lib opt defaults rather than null: orgId and both times become 0
	 * and the strings are non-null.
	 */
	public static CoursePlanMsgToStu fromJsonStr(String jsonStr) {
		CoursePlanMsgToStu exBatchMsg = new CoursePlanMsgToStu();

		JSONObject json = JSONObject.fromObject(jsonStr);
		exBatchMsg.fillBaseInfo(jsonStr);
		exBatchMsg.setOrgId(json.optInt("orgId"));
		exBatchMsg.setOpenId(json.optString("openId"));
		exBatchMsg.setOrgName(json.optString("orgName"));
		exBatchMsg.setCourseName(json.optString("courseName"));
		exBatchMsg.setStudentName(json.optString("studentName"));
		exBatchMsg.setTeacherName(json.optString("teacherName"));
		// optLong yields 0 for a missing key, so a parsed object never reaches the dash branch for
		// keyword2. A time of 0 formats as the epoch instant in the local zone.
		exBatchMsg.setStartTime(json.optLong("startTime"));
		exBatchMsg.setEndTime(json.optLong("endTime"));
		exBatchMsg.setOrgMobile(json.optString("orgMobile"));
		return exBatchMsg;
	}

	/**
	 * Builds on getBaseJson so inherited fields and the nine keys here share one object. Each
	 * value goes through checkNull first.
	 */
	public String toJsonStr() {
		JSONObject json = super.getBaseJson();

		json.put("orgId", checkNull(orgId));
		json.put("openId", checkNull(openId));
		json.put("orgName", checkNull(orgName));
		json.put("courseName", checkNull(courseName));
		json.put("studentName", checkNull(studentName));
		json.put("teacherName", checkNull(teacherName));
		json.put("startTime", checkNull(startTime));
		json.put("endTime", checkNull(endTime));
		json.put("orgMobile", checkNull(orgMobile));

		return json.toString();
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	/**
	 * Conversion goes through the decimal text, so a value beyond int range, such as 3000000000,
	 * makes Integer.parseInt throw NumberFormatException. A null argument throws
	 * NullPointerException.
	 */
	public void setOrgId(Long orgId) {
		this.orgId = Integer.parseInt(orgId.toString());
	}
	public Integer getOrgId() {
		return this.orgId;
	}

	public String getOpenId() {
		return this.openId;
	}

	public String getOrgName() {
		return this.orgName;
	}

	public String getCourseName() {
		return this.courseName;
	}

	public String getStudentName() {
		return this.studentName;
	}

	public String getTeacherName() {
		return this.teacherName;
	}

	public Long getStartTime() {
		return this.startTime;
	}

	public Long getEndTime() {
		return this.endTime;
	}

	public String getOrgMobile() {
		return this.orgMobile;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public void setOrgMobile(String orgMobile) {
		this.orgMobile = orgMobile;
	}

	@Override
	public String toString() {
		return "CoursePlanMsgToStu(orgId=" + this.getOrgId() + ", openId=" + this.getOpenId() + ", orgName="
				+ this.getOrgName() + ", courseName=" + this.getCourseName() + ", studentName=" + this.getStudentName()
				+ ", teacherName=" + this.getTeacherName() + ", startTime=" + this.getStartTime() + ", endTime="
				+ this.getEndTime() + ", orgMobile=" + this.getOrgMobile() + ")";
	}

	/**
	 * Compares all nine declared fields with null-safe equality, stopping at the first mismatch.
	 * Inherited fields such as the message type and the greeting are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CoursePlanMsgToStu))
			return false;
		CoursePlanMsgToStu other = (CoursePlanMsgToStu) o;
		if (!other.canEqual(this))
			return false;
		Object this$orgId = this.getOrgId();
		Object other$orgId = other.getOrgId();
		if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId))
			return false;
		Object this$openId = this.getOpenId();
		Object other$openId = other.getOpenId();
		if (this$openId == null ? other$openId != null : !this$openId.equals(other$openId))
			return false;
		Object this$orgName = this.getOrgName();
		Object other$orgName = other.getOrgName();
		if (this$orgName == null ? other$orgName != null : !this$orgName.equals(other$orgName))
			return false;
		Object this$courseName = this.getCourseName();
		Object other$courseName = other.getCourseName();
		if (this$courseName == null ? other$courseName != null : !this$courseName.equals(other$courseName))
			return false;
		Object this$studentName = this.getStudentName();
		Object other$studentName = other.getStudentName();
		if (this$studentName == null ? other$studentName != null : !this$studentName.equals(other$studentName))
			return false;
		Object this$teacherName = this.getTeacherName();
		Object other$teacherName = other.getTeacherName();
		if (this$teacherName == null ? other$teacherName != null : !this$teacherName.equals(other$teacherName))
			return false;
		Object this$startTime = this.getStartTime();
		Object other$startTime = other.getStartTime();
		if (this$startTime == null ? other$startTime != null : !this$startTime.equals(other$startTime))
			return false;
		Object this$endTime = this.getEndTime();
		Object other$endTime = other.getEndTime();
		if (this$endTime == null ? other$endTime != null : !this$endTime.equals(other$endTime))
			return false;
		Object this$orgMobile = this.getOrgMobile();
		Object other$orgMobile = other.getOrgMobile();
		if (this$orgMobile == null ? other$orgMobile != null : !this$orgMobile.equals(other$orgMobile))
			return false;
		return true;
	}

	/**
	 * equals calls this on the other object, so a subclass that overrides it can decline equality
	 * with this class and keep the relation symmetric.
	 */
	@Override
	protected boolean canEqual(Object other) {
		return other instanceof CoursePlanMsgToStu;
	}

	/**
	 * Folds the nine fields, in the order equals checks them, as result * 59 plus each field's
	 * hash, with 43 for null. Values overflow and wrap in int arithmetic, which is harmless for
	 * hashing. Objects that are equal under equals therefore get the same hash.
	 */
	@Override
	public int hashCode() {
		
		int PRIME = 59;
		int result = 1;
		Object $orgId = this.getOrgId();
		result = result * 59 + ($orgId == null ? 43 : $orgId.hashCode());
		Object $openId = this.getOpenId();
		result = result * 59 + ($openId == null ? 43 : $openId.hashCode());
		Object $orgName = this.getOrgName();
		result = result * 59 + ($orgName == null ? 43 : $orgName.hashCode());
		Object $courseName = this.getCourseName();
		result = result * 59 + ($courseName == null ? 43 : $courseName.hashCode());
		Object $studentName = this.getStudentName();
		result = result * 59 + ($studentName == null ? 43 : $studentName.hashCode());
		Object $teacherName = this.getTeacherName();
		result = result * 59 + ($teacherName == null ? 43 : $teacherName.hashCode());
		Object $startTime = this.getStartTime();
		result = result * 59 + ($startTime == null ? 43 : $startTime.hashCode());
		Object $endTime = this.getEndTime();
		result = result * 59 + ($endTime == null ? 43 : $endTime.hashCode());
		Object $orgMobile = this.getOrgMobile();
		result = result * 59 + ($orgMobile == null ? 43 : $orgMobile.hashCode());
		return result;
	}
}
