/*
 * Builds the template-message body telling a student that a teacher has commented on one lesson,
 * and saves or restores the same details as a flat JSON string. The constructor fixes the message
 * type. buildTemplateMsg writes the inherited first and remark texts, packs student, course and
 * teacher into keyword data and passes it with openId and the template id to buildBaseTemplateMsg.
 * toJsonStr and fromJsonStr share eight keys layered over the base JSON handled by getBaseJson and
 * fillBaseInfo. equals and hashCode compare only these eight fields.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.evaluation;

import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;

import net.sf.json.JSONObject;

/**
 * 老师给学生评价
 */
public class TeacherEvaluationMsgToStu extends WechatTemplateMsg {
    /**
     * All fields start null. A message made by fromJsonStr instead holds 0 for each missing number
     * and an empty string for each missing text, which changes equals and hashCode results against
     * a fresh instance.
     */
    private Integer orgId;
    private String openId;
    private String orgName;
    private String courseName;
    private String studentName;
    private String teacherName;
    private Integer lessonNo;
    /**
     * Read with optLong, so an absent key gives 0. It is saved and restored through JSON, but
     * buildTemplateMsg does not place it in the message.
     */
    private Long evaluateTime;

    /**
     * Every instance, including one created inside fromJsonStr, carries the teacher-evaluation
     * type before fillBaseInfo runs.
     */
    public TeacherEvaluationMsgToStu() {
        msgType = WechateTemplateMsgType.TEACHER_EVALUATION_TO_STU;
    }

    /**
     * lessonNo goes through %s. courseName 数学11班 with lessonNo 2 gives "老师点评了你在【数学11班】【第2次课】的表现。".
     * A null lessonNo prints null, and a message parsed without lessonNo prints 第0次课. Calling this
     * overwrites first and remark each time.
     */
    @Override
    public String buildTemplateMsg(String templateId) {
        // 【学生姓名】,你好:
        // 老师点评了你在【数学11班】【第2次课】的表现。
        // 点击查看完整评语内容。
        this.first = String.format("【%s】,你好:\n" +
                "\n" +
                "老师点评了你在【%s】【第%s次课】的表现。\n", studentName, courseName,lessonNo);
        this.remark = "\n" +
                "点击查看完整评语内容。";

        JSONObject data = new JSONObject();

        // The keyword order is student, course, teacher. lessonNo and evaluateTime appear only in
        // the first text or not at all.
        data.put("keyword1", getTemplateMsgNode(studentName));
        data.put("keyword2", getTemplateMsgNode(courseName));
        data.put("keyword3", getTemplateMsgNode(teacherName));


        return super.buildBaseTemplateMsg(openId, templateId, data).toString();
    }


    /**
     * Restores from a string shaped like the output of toJsonStr. fillBaseInfo takes the raw
     * string for the base part, and the eight fields here come from their own parsed JSONObject.
     */
    public static TeacherEvaluationMsgToStu fromJsonStr(String jsonStr) {
        TeacherEvaluationMsgToStu msg = new TeacherEvaluationMsgToStu();
        JSONObject json = JSONObject.fromObject(jsonStr);
        msg.fillBaseInfo(jsonStr);
        msg.setOrgId(json.optInt("orgId"));
        // openId alone is read with getString, so a missing openId makes json-lib throw, while the
        // other keys default to 0, 0L or an empty string.
        msg.setOpenId(json.getString("openId"));
        msg.setOrgName(json.optString("orgName"));
        msg.setCourseName(json.optString("courseName"));
        msg.setStudentName(json.optString("studentName"));
        msg.setTeacherName(json.optString("teacherName"));
        // optInt yields an int, which boxing routes to setLessonNo(Integer), so the stored value
        // is never null after parsing.
        msg.setLessonNo(json.optInt("lessonNo"));
        msg.setEvaluateTime(json.optLong("evaluateTime"));
        return msg;
    }

    /**
     * Adds the eight fields to the base JSON, each through checkNull, under exactly the keys that
     * fromJsonStr reads back.
     */
    public String toJsonStr() {
        JSONObject json = super.getBaseJson();

        json.put("orgId", super.checkNull(orgId));
        json.put("openId", super.checkNull(openId));
        json.put("orgName", super.checkNull(orgName));
        json.put("courseName", super.checkNull(courseName));
        json.put("studentName", super.checkNull(studentName));
        json.put("teacherName", super.checkNull(teacherName));
        json.put("lessonNo", super.checkNull(lessonNo));
        json.put("evaluateTime", super.checkNull(evaluateTime));

        return json.toString();
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    /**
     * Goes through the decimal string, so a null Long throws NullPointerException and a value
     * beyond the int range throws NumberFormatException.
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

    public String getTeacherName() {
        return teacherName;
    }

    public Integer getLessonNo() {
        return lessonNo;
    }

    public Long getEvaluateTime() {
        return evaluateTime;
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

    public void setLessonNo(Integer lessonNo) {
        this.lessonNo = lessonNo;
    }

    public void setEvaluateTime(Long evaluateTime) {
        this.evaluateTime = evaluateTime;
    }

    public String toString() {
        return "TeacherEvaluationMsgToStu(orgId=" + this.getOrgId() + ", openId=" + this.getOpenId() + ", orgName=" + this.getOrgName() + ", courseName=" + this.getCourseName() + ", studentName=" + this.getStudentName() + ", teacherName=" + this.getTeacherName() + ", lessonNo=" + this.getLessonNo() + ", evaluateTime=" + this.getEvaluateTime() + ")";
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TeacherEvaluationMsgToStu)) {
            return false;
        }
        TeacherEvaluationMsgToStu other = (TeacherEvaluationMsgToStu) o;
        // Calling canEqual on the other object keeps a.equals(b) and b.equals(a) in agreement when
        // a subclass narrows canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        // Each labelled block exits when both values are null or equal and otherwise returns
        // false. orgName, teacherName and evaluateTime use the same null-safe rule without labels.
        orgIdMatches:
        {
            Object this$orgId = this.getOrgId();
            Object other$orgId = other.getOrgId();
            if (this$orgId == null) {
                if (other$orgId == null) {
                    break orgIdMatches;
                }
            } else if (this$orgId.equals(other$orgId)) {
                break orgIdMatches;
            }
            return false;
        }

        openIdMatches:
        {
            Object this$openId = this.getOpenId();
            Object other$openId = other.getOpenId();
            if (this$openId == null) {
                if (other$openId == null) {
                    break openIdMatches;
                }
            } else if (this$openId.equals(other$openId)) {
                break openIdMatches;
            }
            return false;
        }

        Object this$orgName = this.getOrgName();
        Object other$orgName = other.getOrgName();
        if (this$orgName == null) {
            if (other$orgName != null) {
                return false;
            }
        } else if (!this$orgName.equals(other$orgName)) {
            return false;
        }

        courseNameMatches:
        {
            Object this$courseName = this.getCourseName();
            Object other$courseName = other.getCourseName();
            if (this$courseName == null) {
                if (other$courseName == null) {
                    break courseNameMatches;
                }
            } else if (this$courseName.equals(other$courseName)) {
                break courseNameMatches;
            }
            return false;
        }

        studentNameMatches:
        {
            Object this$studentName = this.getStudentName();
            Object other$studentName = other.getStudentName();
            if (this$studentName == null) {
                if (other$studentName == null) {
                    break studentNameMatches;
                }
            } else if (this$studentName.equals(other$studentName)) {
                break studentNameMatches;
            }
            return false;
        }

        // Fields are compared in declaration order, teacherName before lessonNo, matching the
        // order hashCode folds them in.
        Object this$teacherName = this.getTeacherName();
        Object other$teacherName = other.getTeacherName();
        if (this$teacherName == null) {
            if (other$teacherName != null) {
                return false;
            }
        } else if (!this$teacherName.equals(other$teacherName)) {
            return false;
        }

        lessonNoMatches:
        {
            Object this$lessonNo = this.getLessonNo();
            Object other$lessonNo = other.getLessonNo();
            if (this$lessonNo == null) {
                if (other$lessonNo == null) {
                    break lessonNoMatches;
                }
            } else if (this$lessonNo.equals(other$lessonNo)) {
                break lessonNoMatches;
            }
            return false;
        }

        Object this$evaluateTime = this.getEvaluateTime();
        Object other$evaluateTime = other.getEvaluateTime();
        if (this$evaluateTime == null) {
            if (other$evaluateTime != null) {
                return false;
            }
        } else if (!this$evaluateTime.equals(other$evaluateTime)) {
            return false;
        }

        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof TeacherEvaluationMsgToStu;
    }

    /**
     * Multiplies the running result by 59 and adds each field's hash, or 43 for null, letting int
     * overflow wrap. With all fields null, the steps run 1, 102, 6061 and on. Because the eight
     * fields are folded in sequence, swapping two non-null values changes the hash.
     */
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
        Object $lessonNo = this.getLessonNo();
        result = result * 59 + ($lessonNo == null ? 43 : $lessonNo.hashCode());
        Object $evaluateTime = this.getEvaluateTime();
        result = result * 59 + ($evaluateTime == null ? 43 : $evaluateTime.hashCode());
        return result;
    }
}
