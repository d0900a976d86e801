/*
 * Holds the data for a student's course sign-in success notice and turns it into a WeChat template
 * message. It round-trips through a JSON string: toJsonStr writes the base fields and then the
 * fields here, and fromJsonStr rebuilds an instance from that string. buildTemplateMsg fills the
 * inherited first and remark texts and four keyword nodes, then hands them to
 * buildBaseTemplateMsg.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.coursesignin;

import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;

import java.text.SimpleDateFormat;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class CourseSigninSuccMsgToStu extends WechatTemplateMsg {
    private Integer orgId;
    private String openId;
    private String orgName;
    private String courseName;
    private String studentName;
    private String teacherName;
    private Integer lessonNo;
    private Long signinTime;
    private String orgMobile;

    /**
     * Setting msgType here means every instance carries the sign-in type, including those rebuilt
     * by fromJsonStr.
     */
    public CourseSigninSuccMsgToStu() {
        this.msgType = WechateTemplateMsgType.COURSE_SIGNIN_TO_STU;
    }

    public String buildTemplateMsg(String templateId) {
        SimpleDateFormat datetTimeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A null lessonNo or name is printed as the text "null" by %s.
        this.first = String.format("【%s】,您好:\n\n您已在【%s】的【%s】【第%s次课】中签到。\n", studentName, orgName, courseName, lessonNo);
        this.remark = String.format("\n如对签到情况有疑问，请致电【%s】", orgMobile);
        JSONObject data = new JSONObject();
        data.put("keyword1", getTemplateMsgNode(studentName));
        // DateFormat.format accepts a Number as epoch milliseconds, so a non-null signinTime
        // formats without wrapping. A null signinTime throws IllegalArgumentException.
        data.put("keyword2", getTemplateMsgNode(datetTimeSdf.format(signinTime)));
        data.put("keyword3", getTemplateMsgNode(courseName));
        data.put("keyword4", getTemplateMsgNode(teacherName));
        return super.buildBaseTemplateMsg(openId, templateId, data).toString();
    }

    public static CourseSigninSuccMsgToStu fromJsonStr(String jsonStr) {
        CourseSigninSuccMsgToStu msg = new CourseSigninSuccMsgToStu();
        JSONObject json = JSONObject.fromObject(jsonStr);
        // The base fields are read from the same string before the subclass fields.
        msg.fillBaseInfo(jsonStr);
        // The opt* getters give 0 or an empty string for absent keys.
        msg.setOrgId(json.optInt("orgId"));
        // openId alone uses getString, which throws a JSONException when the key is absent.
        msg.setOpenId(json.getString("openId"));
        msg.setOrgName(json.optString("orgName"));
        msg.setCourseName(json.optString("courseName"));
        msg.setStudentName(json.optString("studentName"));
        msg.setTeacherName(json.optString("teacherName"));
        msg.setLessonNo(json.optInt("lessonNo"));
        msg.setSigninTime(json.optLong("signinTime"));
        msg.setOrgMobile(json.optString("orgMobile"));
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
        json.put("signinTime", checkNull(signinTime));
        json.put("orgMobile", checkNull(orgMobile));
        return json.toString();
    }

    // Lombok skips setters whose name already exists, so both overloads are declared here
    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setOrgId(Long orgId) {
        // This goes through the decimal string, so 123L becomes 123. A value outside the int range
        // throws NumberFormatException, and null throws NullPointerException.
        this.orgId = Integer.parseInt(orgId.toString());
    }
}
