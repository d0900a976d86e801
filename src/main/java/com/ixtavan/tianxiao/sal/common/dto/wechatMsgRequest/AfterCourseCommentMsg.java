/*
 * Holds the values of the after-lesson comment template message: the student's, course's and
 * teacher's names plus the comment link, with a fixed template type.
 */
package com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest;

import com.ixtavan.tianxiao.constants.sms.TxWechatTemplateMsgType;
import com.ixtavan.tianxiao.sal.common.dto.WechatMsgTypeSuper;

import lombok.Data;

/**
 * The invitation to comment a finished lesson, sent to the student.
 */
@Data
public class AfterCourseCommentMsg extends WechatMsgTypeSuper {

    private String studentName;
    private String courseName;
    private String teacherName;
    private String commentUrl;

    @Override
    public TxWechatTemplateMsgType getType() {
        return TxWechatTemplateMsgType.AFTER_COURSE_COMMENT_WECHAT_TEMPLATE;
    }

    /**
     * Fills all four values in one call; any argument may be null, since the method does no
     * checks.
     */
    public static AfterCourseCommentMsg newInstance(String studentName, String courseName, String teacherName, String url) {
        AfterCourseCommentMsg msg = new AfterCourseCommentMsg();
        msg.setStudentName(studentName);
        msg.setCourseName(courseName);
        msg.setTeacherName(teacherName);
        msg.setCommentUrl(url);
        return msg;
    }
}
