/*
 * Turns a student's finished-lesson details into a template-message body that asks the student to
 * rate the teacher, and saves or restores those details as a flat JSON string. The constructor
 * fixes the message type. buildTemplateMsg fills the inherited first and remark texts, then passes
 * keyword data, openId and the template id to buildBaseTemplateMsg. toJsonStr and fromJsonStr use
 * the same seven keys on top of the base JSON handled by getBaseJson and fillBaseInfo. equals and
 * hashCode look only at the seven fields declared here, never at inherited state.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.evaluation;

import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;

import net.sf.json.JSONObject;

/**
 * 课程评价
 */
public class CourseEvaluationMsgToStu extends WechatTemplateMsg {
    /**
     * All fields start null, but a message built by fromJsonStr holds 0 for a missing number and
     * an empty string for missing text, so it is not equal to a fresh message with the same unset
     * fields.
     */
    private Integer orgId;
    private String openId;
    private String orgName;
    private String courseName;
    private String studentName;
    private Integer lessonNo;
    private String teacherName;

    /**
     * Every instance gets the course-evaluation type here, including one made by fromJsonStr,
     * before fillBaseInfo runs.
     */
    public CourseEvaluationMsgToStu() {
        msgType = WechateTemplateMsgType.COURSE_EVALUATION_TO_STU;
    }

    /**
     * Sets the inherited first and remark fields as a side effect, so repeated calls overwrite
     * them. Only studentName and courseName go into the greeting: courseName 数学11班 yields
     * "您已在【数学11班】完成一次课…". A null name is printed as the text null.
     */
    @Override
    public String buildTemplateMsg(String templateId) {
        // 【学生姓名】,您好:
        // 您已在【数学11班】完成一次课。是否对本次课满意呢? 快去给老师打分吧。
        // 点击这里去给老师评价吧！
        this.first = String.format("【%s】,您好:\n" +
                "\n" +
                "您已在【%s】完成一次课。是否对本次课满意呢? 快去给老师打分吧。\n", studentName, courseName);
        this.remark = "\n" +
                "点击这里去给老师评价吧!";

        // keyword1 to keyword3 carry student, course and teacher in that order, and the template
        // fills them by those key names.
        JSONObject data = new JSONObject();

        data.put("keyword1", getTemplateMsgNode(studentName));
        data.put("keyword2", getTemplateMsgNode(courseName));
        data.put("keyword3", getTemplateMsgNode(teacherName));
        return super.buildBaseTemplateMsg(openId, templateId, data).toString();
    }

    /**
     * Rebuilds a message from the kind of string toJsonStr writes. fillBaseInfo reads the base
     * part from the raw string, while the fields declared here come from a separately parsed
     * JSONObject.
     */
    public static CourseEvaluationMsgToStu fromJsonStr(String jsonStr) {
        CourseEvaluationMsgToStu msg = new CourseEvaluationMsgToStu();
        JSONObject json = JSONObject.fromObject(jsonStr);
        msg.fillBaseInfo(jsonStr);
        // optInt returns an int, so boxing selects the Integer overload of setOrgId, and an absent
        // orgId becomes 0 rather than null.
        msg.setOrgId(json.optInt("orgId"));
        // openId is the only key read with getString, so a string without openId makes json-lib
        // throw, whereas every other key falls back to 0 or an empty string.
        msg.setOpenId(json.getString("openId"));
        msg.setOrgName(json.optString("orgName"));
        msg.setCourseName(json.optString("courseName"));
        msg.setStudentName(json.optString("studentName"));
        msg.setLessonNo(json.optInt("lessonNo"));
        msg.setTeacherName(json.optString("teacherName"));
        return msg;
    }

    /**
     * Adds the seven fields to the base JSON under the keys fromJsonStr reads, passing each one
     * through checkNull first.
     */
    @Override
    public String toJsonStr() {
        JSONObject json = super.getBaseJson();

        json.put("orgId", super.checkNull(orgId));
        json.put("openId", super.checkNull(openId));
        json.put("orgName", super.checkNull(orgName));
        json.put("courseName", super.checkNull(courseName));
        json.put("studentName", super.checkNull(studentName));
        json.put("lessonNo", super.checkNull(lessonNo));
        json.put("teacherName", super.checkNull(teacherName));
        return json.toString();
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    /**
     * Converts through the decimal string. A null argument throws NullPointerException, and a
     * value outside the int range, such as 3000000000, throws NumberFormatException.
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

    public String getTeacherName() {
        return teacherName;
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

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String toString() {
        return "CourseEvaluationMsgToStu(orgId=" + this.getOrgId() + ", openId=" + this.getOpenId() + ", orgName=" + this.getOrgName() + ", courseName=" + this.getCourseName() + ", studentName=" + this.getStudentName() + ", lessonNo=" + this.getLessonNo() + ", teacherName=" + this.getTeacherName() + ")";
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CourseEvaluationMsgToStu)) {
            return false;
        }
        CourseEvaluationMsgToStu other = (CourseEvaluationMsgToStu) o;
        // Asking other.canEqual(this) keeps equality symmetric when a subclass overrides canEqual
        // to refuse this class.
        if (!other.canEqual(this)) {
            return false;
        }
        // Each labelled block exits when both values are null or equal, and otherwise returns
        // false. The unlabelled orgName and teacherName checks apply the same null-safe rule
        // without a label.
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

        Object this$teacherName = this.getTeacherName();
        Object other$teacherName = other.getTeacherName();
        if (this$teacherName == null) {
            if (other$teacherName != null) {
                return false;
            }
        } else if (!this$teacherName.equals(other$teacherName)) {
            return false;
        }

        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof CourseEvaluationMsgToStu;
    }

    /**
     * Folds the fields in the same order that equals checks them: multiply by 59, then add the
     * field's hash, or 43 for null, letting int overflow wrap. With every field null, the first
     * steps give 1*59+43=102, then 102*59+43=6061.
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
        Object $lessonNo = this.getLessonNo();
        result = result * 59 + ($lessonNo == null ? 43 : $lessonNo.hashCode());
        Object $teacherName = this.getTeacherName();
        result = result * 59 + ($teacherName == null ? 43 : $teacherName.hashCode());
        return result;
    }
}
