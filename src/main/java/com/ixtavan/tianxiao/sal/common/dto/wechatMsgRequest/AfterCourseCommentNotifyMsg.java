/*
 * Carries the values for an after-course comment WeChat template message: student, teacher,
 * course, course time and comment link. newInstance fills every field at once, getType ties the
 * object to the matching template type, and getCourseTimeStr renders the stored time for display.
 */
package com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest;

import com.ixtavan.tianxiao.constants.sms.TxWechatTemplateMsgType;
import com.ixtavan.tianxiao.sal.common.dto.WechatMsgTypeSuper;
import com.ixtavan.tianxiao.util.date.DateUtil;

import lombok.Data;

import java.util.Date;

@Data
public class AfterCourseCommentNotifyMsg extends WechatMsgTypeSuper {

    private String studentName;
    private String teacherName;
    private String courseName;
    /**
     * Milliseconds since the epoch, since the value is passed straight to new Date.
     */
    private long courseTime;

    private String commentUrl;

    @Override
    public TxWechatTemplateMsgType getType() {
        return TxWechatTemplateMsgType.AFTER_COURSE_COMMENT_NOTIFY_WECHAT_TEMPLATE;
    }

    public String getCourseTimeStr(){
        // Keeps only month and day in the JVM's default time zone, so 1 March becomes "03月01日" and
        // the year and hour are dropped.
        return DateUtil.getStrByDateFormate(new Date(courseTime), "MM月dd日");
    }

    public static AfterCourseCommentNotifyMsg newInstance(String name, String teacherName, String courseName, long courseTime, String url){
        AfterCourseCommentNotifyMsg msg = new AfterCourseCommentNotifyMsg();
        msg.setCommentUrl(url);
        msg.setCourseName(courseName);
        msg.setCourseTime(courseTime);
        msg.setStudentName(name);
        msg.setTeacherName(teacherName);
        return msg;
    }

}
