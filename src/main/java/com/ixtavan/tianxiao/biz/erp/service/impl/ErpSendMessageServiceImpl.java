/*
 * Turns one assignment notice into a single SendMsgRequest and hands it to CommonMsgService. The
 * template type picks the receiver: a teacher looked up by user id, or an org student looked up by
 * org and user id. The receiver's mobile goes on the request, plus the WeChat open id for a
 * student. The org is both org and sender, and the DTO's first, remark, keyword and url texts fill
 * the template params and a composed SMS text. A missing template or org, a receiver not found, or
 * a send that throws all give false instead of an exception.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.AssignmentPublishDto;
import com.ixtavan.tianxiao.biz.erp.service.SendMessageService;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Sends a homework/exam notice of the assignment sub-system as the org's WeChat template message,
 * falling back to an SMS of the same text. The homework-finished notice (template 12) goes to the
 * teacher, every other one to the student. Named Erp...: 016 has a SendMessageServiceImpl of its own.
 */
@Service
public class ErpSendMessageServiceImpl implements SendMessageService {

    private static final Logger log = LoggerFactory.getLogger(ErpSendMessageServiceImpl.class);

    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private TeacherDao teacherDao;
    @Resource
    private CommonMsgService commonMsgService;

    @Override
    public boolean send(AssignmentPublishDto dto) {
        // The null check below covers both a missing template id and an id for which getByVaule
        // gives no type.
        WechateTemplateMsgType type = dto.getTemplateId() == null ? null : WechateTemplateMsgType.getByVaule(dto.getTemplateId());
        if (type == null || dto.getOrgId() == null) {
            log.warn("assignment message without template or org: {}", dto);
            return false;
        }
        SendMsgRequest request = new SendMsgRequest();
        request.setOrgId(dto.getOrgId());
        // The org itself is the sender, with the ORG role, whichever person receives the message.
        request.setSenderId(dto.getOrgId());
        request.setSenderRole(UserRoleEnum.ORG);
        request.setCountSms(false);
        // Only this one type is sent to the teacher; every other template type goes to the student
        // of the DTO.
        if (type == WechateTemplateMsgType.HOMEWORK_FINISH_TO_TEACHER) {
            Teacher teacher = dto.getTeacherId() == null ? null : teacherDao.getByUserId(dto.getTeacherId());
            if (teacher == null) {
                return false;
            }
            // For a teacher the receiver id is the user id, while the student branch below uses
            // the OrgStudent's own id rather than the user id it was looked up by.
            request.setReceiverId(teacher.getUserId());
            request.setReceiverRole(UserRoleEnum.TEACHER);
            request.setMobile(teacher.getMobile());
        } else {
            OrgStudent student = dto.getStudentId() == null ? null : orgStudentDao.getStudentByUserId(dto.getOrgId(), dto.getStudentId());
            if (student == null) {
                return false;
            }
            request.setReceiverId(student.getId());
            request.setReceiverRole(UserRoleEnum.STUDENT);
            request.setMobile(student.getMobile());
            // Only the student branch sets a WeChat open id; a teacher's request carries none.
            request.setWeixinOpenId(student.getWeixin());
        }
        request.setWechatTemplateId(type.getValue());
        // putIfSet leaves out null fields, so the map holds only the params the DTO actually set;
        // empty strings are still put.
        Map<String, Object> params = Maps.newHashMap();
        putIfSet(params, "first", dto.getFirst());
        putIfSet(params, "remark", dto.getRemark());
        putIfSet(params, "keyword1", dto.getKeyword1());
        putIfSet(params, "keyword2", dto.getKeyword2());
        putIfSet(params, "keyword3", dto.getKeyword3());
        putIfSet(params, "url", dto.getUrl());
        request.setWechatParams(params);
        request.setSmsContent(smsContent(dto));
        // Any exception from sendMsg, runtime ones included, is logged with the DTO and reported
        // as false.
        try {
            return commonMsgService.sendMsg(request);
        } catch (Exception e) {
            log.warn("send assignment message failed: {}", dto, e);
            return false;
        }
    }

    /** The template's texts joined, then the link: "first：keyword1，keyword2，keyword3 url". */
    private static String smsContent(AssignmentPublishDto dto) {
        // Blank keywords are dropped, so no empty item lands between the separators.
        List<String> keywords = Lists.newArrayList();
        for (String keyword : new String[] { dto.getKeyword1(), dto.getKeyword2(), dto.getKeyword3() }) {
            if (StringUtils.isNotBlank(keyword)) {
                keywords.add(keyword);
            }
        }
        StringBuilder sb = new StringBuilder(StringUtils.defaultString(dto.getFirst()));
        if (!keywords.isEmpty()) {
            // The full-width colon only follows a non-empty first text. For example, first
            // "Homework", keywords "Math", null, "Fri" and url "u" give "Homework：Math，Fri u";
            // with no first text the result starts at "Math".
            sb.append(sb.length() > 0 ? "：" : "").append(StringUtils.join(keywords, "，"));
        }
        if (StringUtils.isNotBlank(dto.getUrl())) {
            sb.append(' ').append(dto.getUrl());
        }
        return sb.toString();
    }

    /**
     * Only null is skipped, so an empty or blank value still becomes a template param.
     */
    private static void putIfSet(Map<String, Object> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
