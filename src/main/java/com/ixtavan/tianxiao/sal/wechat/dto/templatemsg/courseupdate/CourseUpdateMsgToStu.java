/*
 * Turns one course-schedule change into a WeChat template message for a student, and round-trips
 * the same data through a flat JSON string. A producer fills the fields through the setters, and
 * toJsonStr writes them next to the inherited base JSON. fromJsonStr rebuilds an instance from
 * that string, and buildTemplateMsg then renders the header, the three keywords and the remark.
 * The first and remark fields it writes are inherited and are set on each render. Because
 * buildTemplateMsg formats all four lesson times, they must be set before it is called.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.courseupdate;

import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 课表调整消息
{{first.DATA}}
课程：{{keyword1.DATA}}
原定上课时间：{{keyword2.DATA}}
新上课时间：{{keyword3.DATA}}
{{remark.DATA}}

备注：如果老师和教室都没有调整，则不显示调整内容
 */
@ToString
@EqualsAndHashCode(callSuper = false)
public class CourseUpdateMsgToStu extends WechatTemplateMsg {
    private Integer orgId;
    
    private String openId;
    
    private String orgName;
    
    private String courseName;
    
    private String studentName;
    
    private Integer lessonNo; //第几次课
    
    /**
     * Epoch milliseconds, since buildTemplateMsg passes each of the four lesson times straight to
     * new Date(long).
     */
    private Long oldLessonStartTime;
    
    private Long oldLessonEndTime;
    
    private Long newLessonStartTime;
    
    private Long newLessonEndTime;
    
    //调整内容
    private String newTeacherName;
    
    /**
     * When blank, no classroom line is added. The adjustment block appears only if this or the
     * teacher name is non-blank.
     */
    private String newClassroom;
    
    private String orgMobile; //机构电话
    
    /**
     * Fixes the template type for every instance, including those rebuilt by fromJsonStr.
     */
    public CourseUpdateMsgToStu() {
        msgType = WechateTemplateMsgType.COURSE_UPDATE_TO_STU;
    }
    
    @Override
    public String buildTemplateMsg(String templateId) {
        // Both formatters are created on each call and use the JVM's default time zone, so the
        // rendered times depend on the server's zone setting.
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        
        // The lesson number goes through %s, so a null lessonNo is printed as the text "null"
        // rather than throwing.
        first = String.format("【%s】,您好:\n\n您在【%s】的【%s】【第%s次课】的上课信息有变动。\n",
            studentName, orgName, courseName, lessonNo); 
        // Example: a blank teacher name with classroom "B2" appends only the adjustment heading
        // and the single classroom line. Blank or null in both leaves first as the plain greeting.
        if (StringUtils.isNotBlank(newTeacherName) || StringUtils.isNotBlank(newClassroom)) {
            StringBuilder firstBuilder = new StringBuilder();
            firstBuilder.append(first);
            firstBuilder.append("\n调整内容:");
            
            // The classroom line always comes before the teacher line, whatever order the setters
            // were called in.
            if (StringUtils.isNotBlank(newClassroom)) {
                firstBuilder.append("\n教室,变更为").append(newClassroom);
            }
            if (StringUtils.isNotBlank(newTeacherName)) {
                firstBuilder.append("\n老师,变更为").append(newTeacherName);
            }
            firstBuilder.append("\n");
            first = firstBuilder.toString();
        }
        
        
        // A null orgMobile is rendered as "null" inside the brackets by String.format.
        remark = String.format("\n请及时确认调课情况，如有疑问请致电【%s】", orgMobile);
        
        JSONObject keywordData = new JSONObject();
        keywordData.put("keyword1", getTemplateMsgNode(courseName));
        // Renders as "yyyy-MM-dd HH:mm - HH:mm", so only the start carries a date. A null start or
        // end time fails when it is unboxed for new Date.
        keywordData.put("keyword2", getTemplateMsgNode(String.format("%s %s - %s",
            sdfDay.format(new Date(oldLessonStartTime)), sdfTime.format(new Date(oldLessonStartTime)),
            sdfTime.format(new Date(oldLessonEndTime)))));
        keywordData.put("keyword3", getTemplateMsgNode(String.format("%s %s - %s",
            sdfDay.format(new Date(newLessonStartTime)), sdfTime.format(new Date(newLessonStartTime)),
            sdfTime.format(new Date(newLessonEndTime)))));
        // The keyword object is handed to the base class together with the recipient and template
        // id, and the combined JSON becomes the request body.
        JSONObject json = super.buildBaseTemplateMsg(openId, templateId, keywordData);
        return json.toString();
    }
    
    /**
     * Reads the format written by toJsonStr. The base fields are restored from the raw string
     * before this class's own fields.
     */
    public static CourseUpdateMsgToStu fromJsonStr(String jsonStr) {
        CourseUpdateMsgToStu msg = new CourseUpdateMsgToStu();
        JSONObject json = JSONObject.fromObject(jsonStr);
        msg.fillBaseInfo(jsonStr);
        // A missing orgId or lessonNo becomes 0 here, and missing text fields become empty
        // strings, not null.
        msg.setOrgId(json.optInt("orgId"));
        // openId is the only key read with getString, so a string without it throws instead of
        // defaulting.
        msg.setOpenId(json.getString("openId"));
        msg.setOrgName(json.optString("orgName"));
        msg.setCourseName(json.optString("courseName"));
        msg.setStudentName(json.optString("studentName"));
        msg.setLessonNo(json.optInt("lessonNo"));
        // A missing time defaults to 0, which buildTemplateMsg then renders as the epoch in the
        // local zone.
        msg.setOldLessonStartTime(json.optLong("oldLessonStartTime"));
        msg.setOldLessonEndTime(json.optLong("oldLessonEndTime"));
        msg.setNewLessonStartTime(json.optLong("newLessonStartTime"));
        msg.setNewLessonEndTime(json.optLong("newLessonEndTime"));
        msg.setNewClassroom(json.optString("newClassroom"));
        msg.setNewTeacherName(json.optString("newTeacherName"));
        msg.setOrgMobile(json.optString("orgMobile"));
        return msg;
    }
    
    /**
     * Starts from the inherited base JSON so that fromJsonStr's fillBaseInfo can read the same
     * string back. Each field passes through checkNull before it is put.
     */
    public String toJsonStr() {
        JSONObject json = super.getBaseJson();
        json.put("orgId", checkNull(orgId));
        json.put("openId", checkNull(openId));
        json.put("orgName", checkNull(orgName));
        json.put("courseName", checkNull(courseName));
        json.put("studentName", checkNull(studentName));
        json.put("lessonNo", checkNull(lessonNo));
        json.put("oldLessonStartTime", checkNull(oldLessonStartTime));
        json.put("oldLessonEndTime", checkNull(oldLessonEndTime));
        json.put("newLessonStartTime", checkNull(newLessonStartTime));
        json.put("newLessonEndTime", checkNull(newLessonEndTime));
        json.put("newClassroom", checkNull(newClassroom));
        json.put("newTeacherName", checkNull(newTeacherName));
        json.put("orgMobile", checkNull(orgMobile));
        return json.toString();
    }
    
    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }
    
    /**
     * Goes through the decimal text, so a value outside the int range throws
     * NumberFormatException, and a null argument throws on toString.
     */
    public void setOrgId(Long orgId) {
        this.orgId = Integer.parseInt(orgId.toString());
    }
    
    public Integer getOrgId() {
        return orgId;
    }
    
    public String getOpenId() {
        return openId;
    }
    
    public String getOrgName() {
        return orgName;
    }
    
    public String getCourseName() {
        return courseName;
    }
    
    public String getStudentName() {
        return studentName;
    }
    
    public Integer getLessonNo() {
        return lessonNo;
    }
    
    public Long getOldLessonStartTime() {
        return oldLessonStartTime;
    }
    
    public Long getOldLessonEndTime() {
        return oldLessonEndTime;
    }
    
    public Long getNewLessonStartTime() {
        return newLessonStartTime;
    }
    
    public Long getNewLessonEndTime() {
        return newLessonEndTime;
    }
    
    public String getNewTeacherName() {
        return newTeacherName;
    }
    
    public String getNewClassroom() {
        return newClassroom;
    }
    
    public String getOrgMobile() {
        return orgMobile;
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
    
    public void setLessonNo(Integer lessonNo) {
        this.lessonNo = lessonNo;
    }
    
    public void setOldLessonStartTime(Long oldLessonStartTime) {
        this.oldLessonStartTime = oldLessonStartTime;
    }
    
    public void setOldLessonEndTime(Long oldLessonEndTime) {
        this.oldLessonEndTime = oldLessonEndTime;
    }
    
    public void setNewLessonStartTime(Long newLessonStartTime) {
        this.newLessonStartTime = newLessonStartTime;
    }
    
    public void setNewLessonEndTime(Long newLessonEndTime) {
        this.newLessonEndTime = newLessonEndTime;
    }
    
    public void setNewTeacherName(String newTeacherName) {
        this.newTeacherName = newTeacherName;
    }
    
    public void setNewClassroom(String newClassroom) {
        this.newClassroom = newClassroom;
    }
    
    public void setOrgMobile(String orgMobile) {
        this.orgMobile = orgMobile;
    }

}
