/*
 * Builds and serializes a WeChat template message telling a student they have signed in to a
 * lesson. fromJsonStr restores the fields from a JSON string, and toJsonStr writes them back; the
 * parent handles the shared fields through fillBaseInfo and getBaseJson. buildTemplateMsg turns
 * the fields into first and remark text plus three keyword nodes, then passes them to
 * buildBaseTemplateMsg. The message getters supply fallbacks, so blank values still produce
 * content.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.coursesignin;

import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/*
 * 上课签到提醒  给学生的
 */

@Data
public class CourseSigninMsgToStu extends WechatTemplateMsg{

	/* 参数 */
	private Integer orgId;
	private String openId;
	private String msgName;
	private String msgNumber;
	private String msgDigest;
	private String orgName;
	private String courseName;
	private String studentName;
	private Integer lessonNo;
	private Long lessonStartTime;
	private Long lessonEndTime;
	private Long signinTime;		//签到时间
	private String classroom;
	private String orgAddress;
	
	public static String getOriginalTemplateId() {
		return WechatProperties.getTemplateCourseStu();
	}
	
	@Override
	public String buildTemplateMsg(String templateId) {
		String firstFmt = "【%s】,您好:\n\n您已在【%s】的【%s】【第%s次课】中签到。";
		// A null lessonNo or name is formatted as the text "null"; with lessonNo 3 the text reads
		// 【第3次课】.
		first = String.format(firstFmt, studentName, orgName, courseName, lessonNo);
		remark = "感谢~";
		JSONObject data = new JSONObject();
		data.put("keyword1", getTemplateMsgNode(getMsgName()));
		data.put("keyword2", getTemplateMsgNode(getMsgNumber()));
		
		
		// The formatters are created on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat datetTimeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
		String classtimeStr = "%s %s~%s";
		// The times are epoch milliseconds, and a null one fails on unboxing. The end time keeps
		// only HH:mm, giving "date start~end", which assumes the lesson ends on the same day it
		// starts.
		classtimeStr = String.format(classtimeStr, dateSdf.format(new Date(lessonStartTime)), timeSdf.format(new Date(lessonStartTime)), timeSdf.format(new Date(lessonEndTime)));
		StringBuilder key3Builder = new StringBuilder();
		// A blank digest becomes an empty first line, never "null".
		key3Builder.append(getMsgDigest()).append("\n")
					.append("机构名称:").append(orgName).append("\n")
					.append("上课时间:").append(classtimeStr).append("\n")
					.append("签到时间:").append(datetTimeSdf.format(new Date(signinTime))).append("\n")
					.append("教室:").append(classroom).append("\n")
					.append("机构地址:").append(orgAddress);
		data.put("keyword3", getTemplateMsgNode(key3Builder.toString()));
		return super.buildBaseTemplateMsg(openId, templateId, data).toString();
	}
	
	public static CourseSigninMsgToStu fromJsonStr(String jsonStr){
		CourseSigninMsgToStu msg = new CourseSigninMsgToStu();
		JSONObject json = JSONObject.fromObject(jsonStr);
		// The parent reads its shared fields from the same string.
		msg.fillBaseInfo(jsonStr);
		// optInt and optLong give 0 for missing keys, so an absent orgId, lessonNo or time becomes
		// 0 rather than null.
		msg.setOrgId(json.optInt("orgId"));
		// getString throws when openId is absent, so openId is the one required key.
		msg.setOpenId(json.getString("openId"));
		msg.setMsgName(json.optString("msgName"));
		msg.setMsgNumber(json.optString("msgNumber"));
		msg.setMsgDigest(json.optString("msgDigest"));
		msg.setOrgName(json.optString("orgName"));
		// The null default keeps missing strings null, whereas plain optString gives "".
		msg.setCourseName(json.optString("courseName",null));
		msg.setStudentName(json.optString("studentName",null));
		msg.setLessonNo(json.optInt("lessonNo"));
		msg.setLessonStartTime(json.optLong("lessonStartTime"));
		msg.setLessonEndTime(json.optLong("lessonEndTime"));
		msg.setSigninTime(json.optLong("signinTime"));
		msg.setClassroom(json.optString("classroom", null));
		msg.setOrgAddress(json.optString("orgAddress", null));
		return msg;
	}
	
	@Override
	public String toJsonStr() {
		JSONObject json = super.getBaseJson();
		json.put("orgId", checkNull(orgId));
		json.put("openId", checkNull(openId));
		json.put("msgName", checkNull(msgName));
		json.put("msgNumber", checkNull(msgNumber));
		json.put("msgDigest", checkNull(msgDigest));
		json.put("orgName", checkNull(orgName));
		json.put("courseName", checkNull(courseName));
		json.put("studentName", checkNull(studentName));
		json.put("lessonNo", checkNull(lessonNo));
		json.put("lessonStartTime", checkNull(lessonStartTime));
		json.put("lessonEndTime", checkNull(lessonEndTime));
		json.put("signinTime", checkNull(signinTime));
		json.put("classroom", checkNull(classroom));
		json.put("orgAddress", checkNull(orgAddress));
		return json.toString();
	}
	
	/**
	 * A blank name falls back to the title of the parent's msgType.
	 */
	public String getMsgName(){
		if(StringUtils.isBlank(msgName)){
			return msgType.getTitle();
		}
		return msgName;
	}
	
	/**
	 * A blank number yields a fresh random value on each call, and toJsonStr stores the raw field,
	 * so that value is not persisted.
	 */
	public String getMsgNumber(){
		if(StringUtils.isBlank(msgNumber)){
			return randomMsgNumber();
		}
		return msgNumber;
	}
	
	public String getMsgDigest(){
		if(StringUtils.isBlank(msgDigest)){
			return "";
		}
		return msgDigest;
	}
	
	public void setOrgId(Integer orgId){
		this.orgId = orgId;
	}
	
	/**
	 * A null id throws, and a value outside int range throws NumberFormatException.
	 */
	public void setOrgId(Long orgId){
		this.orgId = Integer.parseInt(orgId.toString());
	}
	




}
