/*
 * Declares the contract for building lesson-event messages: shared format strings for WeChat
 * template fields and SMS texts, plus methods that turn organization, student, lesson and course
 * records into a send request or a field map.
 */
package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;

import java.util.Map;

public interface WeixinTemplateMsgCreator {

    /**
     * Interface fields are implicitly public static final, so implementers share these constants.
     */
    String defaultName = "-";
    String remark = "\n请点击消息查看课表，如果对签到情况有疑问，您可致电4000000000转%s";

    /**
     * Four placeholders, filled in order by String.format; supplying too few arguments throws
     * MissingFormatArgumentException, and extra ones are ignored.
     */
    String firstFormat = "%s同学在%s课程%s\n上课时间为%s";
    // 签到短信，带备注
    String smsContentWithRemark = "%s你好，你已经在%s的%s%s完成签到，状态为“%s”，备注为“%s”。如有疑问，请拨打4000000000转%s";
    // 签到短信，不带备注
    String smsContent = "%s你好，你已经在%s的%s%s完成签到，状态为“%s”。如有疑问，请拨打4000000000转%s";

    String lessonStartStudent = "%s，你在%s的%s%s将在%s开始上课。请做好上课准备哦。如有疑问，请拨打4000000000转%s。";
    String lessonStartForWeixin = "%s同学在%s课程即将开始，请做好上课准备并按时到课哦~\n";
    /**
     * Same six placeholders as lessonStartStudent, so callers can swap the two without changing
     * their arguments.
     */
    String lessonStartStudent22480 =
            "%s，你在%s的%s%s将在%s开始上课。请做好上课准备哦。班课不接受请假，一对一请假请拨打(4000000000转%s)上课当天不接受请假。";

    String commontNotifyFromStuToTeacherFormat = "%s同学在%s的课程已完成。\n对老师本节课的表现感觉如何？有什么想说的请告诉我们吧~\n";
    String commentNotifyFromStuToTeaRemark = "\n请点击消息给老师写评价吧~";

    String LESSON_COMMENT_STUDENT_SMS = "%s你好，你已在%s%s完成一次课。是否对本次课满意呢？快去给老师打分吧。";

    String URL = "地址:%s";

    /**
     * Four placeholders: the name, the course, the lesson ordinal, and the count of students
     * awaiting review.
     */
    String LESSON_COMMENT_TEACHER_SMS = "%s您好，您已完成%s第%s次课。还有%s名学员等待您的评价，快去写评语吧。";

    public Map<String, Object> createCommentNotifyMsg();

    public SendMsgRequest createWriteCommentNotifyMsg(String studentName, OrgClassLesson lesson, OrgCourse course,
            OrgInfo org, OrgStudent student);

    /**
     * The signStatus argument is the status text for the sign-in message.
     */
    public SendMsgRequest createSignMsg(OrgInfo org, OrgStudent student, String signStatus, OrgClassLesson lesson,
            OrgCourse course, OrgLessonSign orgSign);

    public SendMsgRequest createCourseNotifyMsg(String phone, String oldClassName, OrgClassLesson lesson,
            OrgCourse course, OrgInfo org, OrgStudent student);

}
