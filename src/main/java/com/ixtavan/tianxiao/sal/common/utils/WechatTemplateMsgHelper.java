/*
 * Builds the messages an org sends to a student. createSendMsgRequestToStu fills the SMS and
 * addressing fields and takes the WeChat parameters from createWechatParams. createWechatParams
 * chooses the arguments for the first line, the keyword values, the remark arguments and the link
 * according to the message's concrete class. It then formats the first and remark texts of the
 * message's own type and numbers the keywords from keyword1, in the order each branch lists them.
 */
package com.ixtavan.tianxiao.sal.common.utils;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.constants.sms.TxWechatTemplateMsgType;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.common.dto.WechatMsgTypeSuper;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.AfterCourseCommentMsg;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.AfterCourseCommentNotifyMsg;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.CourseNotifyWechatMsg;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.SignWechatTemplateMsg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the messages the org sends to a student: the SMS text plus the WeChat template's parameters (first,
 * keyword1..n, remark, url; the sender adds touser), filled from the texts of the message's TxWechatTemplateMsgType.
 */
public class WechatTemplateMsgHelper {

    private WechatTemplateMsgHelper() {
    }

    /**
     * The org id is both the org and the sender, and the student is the receiver. msg must be one
     * of the four handled classes, or the call throws before a request is returned.
     */
    public static SendMsgRequest createSendMsgRequestToStu(Long orgId, String mobile, Long studentId, String weixinOpenId,
        String smsContent, WechateTemplateMsgType templateType, WechatMsgTypeSuper msg) {
        SendMsgRequest request = new SendMsgRequest();
        request.setOrgId(orgId);
        request.setMobile(mobile);
        request.setSenderId(orgId);
        request.setSenderRole(UserRoleEnum.ORG);
        request.setReceiverId(studentId);
        request.setReceiverRole(UserRoleEnum.STUDENT);
        request.setWeixinOpenId(weixinOpenId);
        request.setSmsContent(smsContent);
        // The template id comes from templateType, while the texts come from msg's own getType().
        request.setWechatTemplateId(templateType.getValue());
        request.setWechatParams(createWechatParams(msg));
        return request;
    }

    /**
     * Gives the same parameters as createWechatParams, as a typed entry point for after-class
     * reminders.
     */
    public static Map<String, Object> createAfterCourseNotifyWechatMsg(AfterCourseCommentNotifyMsg msg) {
        return createWechatParams(msg);
    }

    /** The template parameters of a message. */
    public static Map<String, Object> createWechatParams(WechatMsgTypeSuper msg) {
        Object[] firstArgs;
        Object[] keywords;
        // The two after-class branches keep this empty array, so their remark text is formatted
        // with no arguments.
        Object[] remarkArgs = new Object[0];
        String url;
        if (msg instanceof SignWechatTemplateMsg) {
            SignWechatTemplateMsg m = (SignWechatTemplateMsg) msg;
            firstArgs = new Object[] { m.getStudentName(), m.getCourseName(), m.getSignStatusStr(), m.createTimeRangeStr() };
            // Sign-in and course notices give four keywords and both after-class messages give
            // three, so the map holds keyword1 to keyword4 or keyword1 to keyword3.
            keywords = new Object[] { m.getStudentName(), m.getSignTimeStr(), m.getCourseName(), m.getTeacherName() };
            remarkArgs = new Object[] { m.getExtension() };
            url = m.getScheduleUrl();
        } else if (msg instanceof CourseNotifyWechatMsg) {
            CourseNotifyWechatMsg m = (CourseNotifyWechatMsg) msg;
            firstArgs = new Object[] { m.getStudentName(), m.getCourseName() };
            keywords = new Object[] { m.getCourseTimeRange(), m.getTeacherName(), m.getCourseName(), m.getRoomName() };
            remarkArgs = new Object[] { m.getExtension() };
            url = m.getScheduleUrl();
        } else if (msg instanceof AfterCourseCommentMsg) {
            AfterCourseCommentMsg m = (AfterCourseCommentMsg) msg;
            firstArgs = new Object[] { m.getStudentName(), m.getCourseName() };
            keywords = new Object[] { m.getStudentName(), m.getCourseName(), m.getTeacherName() };
            url = m.getCommentUrl();
        } else if (msg instanceof AfterCourseCommentNotifyMsg) {
            AfterCourseCommentNotifyMsg m = (AfterCourseCommentNotifyMsg) msg;
            firstArgs = new Object[] { m.getTeacherName(), m.getCourseTimeStr() };
            keywords = new Object[] { m.getStudentName(), m.getCourseName(), m.getTeacherName() };
            url = m.getCommentUrl();
        } else {
            // Any other subclass ends here, and so does a null msg, because instanceof is false
            // for null.
            throw new IllegalArgumentException("unknown wechat message " + msg);
        }
        TxWechatTemplateMsgType type = msg.getType();
        // Insertion order is first, then the keywords, then remark, then url.
        Map<String, Object> params = new LinkedHashMap<>();
        // The arguments fill the first text in order; for a sign-in that is student, course,
        // status, then time range.
        params.put("first", String.format(type.first, firstArgs));
        for (int i = 0; i < keywords.length; i++) {
            // Null keywords become "-", and other values keep their own object type. For example,
            // a course notice with no room gives keyword4 "-".
            params.put("keyword" + (i + 1), keywords[i] == null ? "-" : keywords[i]);
        }
        params.put("remark", String.format(type.remark, remarkArgs));
        // url is put even when it is null.
        params.put("url", url);
        return params;
    }
}
