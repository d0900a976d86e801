/*
 * Carries the values for a course reminder WeChat template message: student, course, extension
 * text, start and end times, teacher, room and schedule link. newInstance sets all eight fields,
 * getType selects the course notify template, and getCourseTimeRange hands the start and end pair
 * to the inherited createFullCourseTime for formatting.
 */
package com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest;

import com.ixtavan.tianxiao.constants.sms.TxWechatTemplateMsgType;
import com.ixtavan.tianxiao.sal.common.dto.WechatMsgTypeSuper;

import lombok.Data;

@Data
public class CourseNotifyWechatMsg extends WechatMsgTypeSuper {

    private  String studentName;
    private  String courseName;
    private  String extension;
    /**
     * Both times go unchanged to the superclass formatter; this class neither orders nor validates
     * them.
     */
    private  long  startTime;
    private  long endTime;
    private String teacherName;
    private  String roomName;
    private String scheduleUrl;

    @Override
    public TxWechatTemplateMsgType getType() {
        return TxWechatTemplateMsgType.COURSE_NOTIFY_WECHAT_TEMPLATE;
    }

    public String getCourseTimeRange(){
        return super.createFullCourseTime(startTime, endTime);
    }

    /**
     * Argument order matters: both times are longs and six parameters are Strings, so swapped
     * arguments still compile.
     */
    public static CourseNotifyWechatMsg newInstance(String studentName, String courseName, String extension, long startTime,
                                                    long endTime, String teacherName, String roomName, String scheduleUrl) {
        CourseNotifyWechatMsg msg = new CourseNotifyWechatMsg();
        msg.setStudentName(studentName);
        msg.setCourseName(courseName);
        msg.setExtension(extension);
        msg.setStartTime(startTime);
        msg.setEndTime(endTime);
        msg.setTeacherName(teacherName);
        msg.setRoomName(roomName);
        msg.setScheduleUrl(scheduleUrl);
        return msg;
    }

}
