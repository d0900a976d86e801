package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.constant.SignStatus;
import lombok.Data;

import java.util.Date;

/**
 * A student to pick for a course or lesson, with the lesson sign-in state where there is one.
 */
@Data
public class OrgStudentsChooseListDto {
    private Long studentId;
    private Long userId;
    private String name;
    private String mobile;
    private String pinyinName;
    private String initial;
    private String avatarUrl;
    private String openId;
    private Boolean isChosen;
    /** Course status of the student (StudentCourseStatus code). */
    private Integer status;
    /** SignStatus code. */
    private Integer signStatus;
    private String signStatusStr;
    private Date signInTime;
    private String signRemark;
    private Integer sendToStu;

    public void setStudentSignStatus(SignStatus status) {
        this.signStatus = status == null ? null : status.getCode();
        this.signStatusStr = status == null ? null : status.getMessage();
    }
}
