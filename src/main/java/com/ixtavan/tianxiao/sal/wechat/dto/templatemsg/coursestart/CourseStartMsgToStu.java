/*
 * Holds the data for a notice that a student's lesson is about to start and builds it as a WeChat
 * template message. toJsonStr and fromJsonStr write and read the same keys, with the base fields
 * handled by the superclass. buildTemplateMsg sets the inherited first and remark texts and four
 * keyword nodes, then delegates to buildBaseTemplateMsg. Both lesson times are epoch milliseconds.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.coursestart;

import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class CourseStartMsgToStu extends WechatTemplateMsg {
    private Integer orgId;
    private String openId;
    private String orgName;
    private String courseName;
    private String studentName;
    private String teacherName;
    private Integer lessonNo;
    private Long lessonStartTime;
    private Long lessonEndTime;
    private String classroom;

    public CourseStartMsgToStu() {
        // Every instance, including those from fromJsonStr, is tagged with the course-start type.
        this.msgType = WechateTemplateMsgType.COURSE_START_TO_STU;
    }

    public String buildTemplateMsg(String templateId) {
        SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat daySdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        String firstFmt = "【%s】,您好:\n\n您在【%s】的【%s】将在【%s】开始上课。赶快出发吧。\n\n地址：【%s】";
        // The Long is formatted directly, since DateFormat.format treats a Number as milliseconds.
        // A null lessonStartTime throws IllegalArgumentException.
        this.first = String.format(firstFmt, studentName, orgName, courseName, dateSdf.format(lessonStartTime), classroom);
        this.remark = "\n别迟到哦~~";
        JSONObject data = new JSONObject();
        // This produces the day, then the start and end times, as "day HH:mm - HH:mm". The day
        // comes only from the start, so a lesson ending after midnight still shows its start day.
        // Unboxing a null start or end throws NullPointerException.
        data.put("keyword1", getTemplateMsgNode(String.format("%s %s - %s", daySdf.format(new Date(lessonStartTime)), timeSdf.format(new Date(lessonStartTime)), timeSdf.format(new Date(lessonEndTime)))));
        data.put("keyword2", getTemplateMsgNode(teacherName));
        data.put("keyword3", getTemplateMsgNode(courseName));
        data.put("keyword4", getTemplateMsgNode(classroom));
        return super.buildBaseTemplateMsg(openId, templateId, data).toString();
    }

    public static CourseStartMsgToStu fromJsonStr(String jsonStr) {
        CourseStartMsgToStu msg = new CourseStartMsgToStu();
        JSONObject json = JSONObject.fromObject(jsonStr);
        msg.fillBaseInfo(jsonStr);
        // Absent keys give 0 or empty strings. A missing start or end time becomes 0, which
        // formats as the epoch start.
        msg.setOrgId(json.optInt("orgId"));
        // openId is required: getString throws a JSONException when it is missing.
        msg.setOpenId(json.getString("openId"));
        msg.setOrgName(json.optString("orgName"));
        msg.setCourseName(json.optString("courseName"));
        msg.setStudentName(json.optString("studentName"));
        msg.setTeacherName(json.optString("teacherName"));
        msg.setLessonNo(json.optInt("lessonNo"));
        msg.setLessonStartTime(json.optLong("lessonStartTime"));
        msg.setLessonEndTime(json.optLong("lessonEndTime"));
        msg.setClassroom(json.optString("classroom"));
        return msg;
    }

    public String toJsonStr() {
        JSONObject json = super.getBaseJson();
        json.put("orgId", checkNull(orgId));
        json.put("openId", checkNull(openId));
        json.put("orgName", checkNull(orgName));
        json.put("courseName", checkNull(courseName));
        json.put("studentName", checkNull(studentName));
        json.put("teacherName", checkNull(teacherName));
        json.put("lessonNo", checkNull(lessonNo));
        json.put("lessonStartTime", checkNull(lessonStartTime));
        json.put("lessonEndTime", checkNull(lessonEndTime));
        // The keys written here must match those read in fromJsonStr, or the values are lost on
        // the round trip.
        json.put("classroom", checkNull(classroom));
        return json.toString();
    }

    // Lombok skips setters whose name already exists, so both overloads are declared here
    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setOrgId(Long orgId) {
        // Parsing the string form keeps the value, so 42L becomes 42. Longs beyond the int range
        // throw NumberFormatException, and null throws NullPointerException.
        this.orgId = Integer.parseInt(orgId.toString());
    }
}
