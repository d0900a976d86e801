package com.ixtavan.tianxiao.biz.consult.msg.service;

import com.ixtavan.tianxiao.biz.consult.dto.response.OrgMsgUser;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.Student;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the consumers of one consult message type: the queue body (without its "type$" prefix) is turned into
 * a T by transfer and handed to consume(T).
 */
public abstract class AbstractConsultService<T> implements ConsultMessageConsumeService {

    @Autowired
    protected UserDao userDao;

    @Autowired
    protected ConsultMessageService consultMessageService;

    @Override
    public boolean consume(String messageBody) {
        T info = transfer(messageBody);
        if (info == null) {
            throw new IllegalArgumentException("message body is illegal:" + messageBody);
        }
        return consume(info);
    }

    public abstract boolean consume(T info);

    public abstract T transfer(String messageBody);

    protected abstract ConsultMessage buildPushMessageContent(T info, Long userId);

    /** The org as the receiver of a consult message. */
    protected MsgUser buildReceiver(OrgInfo org, Long orgNumber) {
        OrgMsgUser receiver = new OrgMsgUser(org.getOrgId().longValue(), orgNumber);
        receiver.setName(StringUtils.isNotBlank(org.getShortName()) ? org.getShortName() : org.getName());
        return receiver;
    }

    /** Nickname before real name; "访客" without either. */
    protected String getNameFromStudent(Student student) {
        if (student != null) {
            if (StringUtils.isNotBlank(student.getNickName())) {
                return student.getNickName();
            }
            if (StringUtils.isNotBlank(student.getRealName())) {
                return student.getRealName();
            }
        }
        return "访客";
    }
}
