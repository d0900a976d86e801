/*
 * Turns a template message given as JSON into a WeChat template message and sends it for an org.
 * sendTemplateMsg reads the message type from the JSON, fromJson parses the JSON into that type's
 * message class, the message is built with the type's template id, and WechatMsgRenderService
 * sends it. A JSON whose type is unknown or that does not parse to a message is logged and gives
 * false without any send.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.common.service.WechatMsgRenderService;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.wechat.api.TemplateMsgService;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.batch.BatchMsg;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.courseplan.CoursePlanMsgToStu;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.coursesignin.CourseSigninSuccMsgToStu;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.coursestart.CourseStartMsgToStu;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.courseupdate.CourseUpdateMsgToStu;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.evaluation.CourseEvaluationMsgToStu;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.evaluation.TeacherEvaluationMsgToStu;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Template messages given as their JSON: the message of its type is built with the library template id and sent
 * by WechatMsgRenderService (the fan's account, with the template bound to it).
 */
@Service
public class TemplateMsgServiceImpl implements TemplateMsgService {

    private static final Logger log = LoggerFactory.getLogger(TemplateMsgServiceImpl.class);

    @Autowired
    private WechatMsgRenderService wechatMsgRenderService;

    @Override
    public boolean sendTemplateMsg(String msgJson) {
        WechateTemplateMsgType type = WechatTemplateMsg.typeOf(msgJson);
        // fromJson is skipped when the type is null, since a switch on a null enum would throw; a
        // null type and a null parse result then share the warning branch below.
        WechatTemplateMsg msg = type == null ? null : fromJson(type, msgJson);
        if (msg == null) {
            log.warn("wechat - sendTemplateMsg - unknown message type - msg:{}", msgJson);
            return false;
        }
        JSONObject json = JSONObject.fromObject(msgJson);
        // optInt gives 0 when orgId is absent or not a number, and any value of 0 or less is
        // passed on as a null org id, e.g. 12 becomes 12L while a missing orgId becomes null.
        int orgId = json.optInt("orgId");
        Object wechatMsg = JSONObject.fromObject(msg.buildTemplateMsg(type.getTemplateId()));
        return wechatMsgRenderService.sendMsg(orgId > 0 ? Long.valueOf(orgId) : null, wechatMsg);
    }

    /**
     * Maps each listed type to its class's parser; a type with no case falls to default and gives
     * null, which sendTemplateMsg reports as an unknown message type.
     */
    private static WechatTemplateMsg fromJson(WechateTemplateMsgType type, String msgJson) {
        switch (type) {
        case BATCH:
            return BatchMsg.fromJsonStr(msgJson);
        case COURSE_PLAN_TO_STU:
            return CoursePlanMsgToStu.fromJsonStr(msgJson);
        case COURSE_START_TO_STU:
            return CourseStartMsgToStu.fromJsonStr(msgJson);
        case COURSE_SIGNIN_TO_STU:
            return CourseSigninSuccMsgToStu.fromJsonStr(msgJson);
        case COURSE_EVALUATION_TO_STU:
            return CourseEvaluationMsgToStu.fromJsonStr(msgJson);
        case TEACHER_EVALUATION_TO_STU:
            return TeacherEvaluationMsgToStu.fromJsonStr(msgJson);
        case COURSE_UPDATE_TO_STU:
            return CourseUpdateMsgToStu.fromJsonStr(msgJson);
        default:
            return null;
        }
    }
}
