package com.ixtavan.tianxiao.sal.push.service;

import java.util.Date;

/**
 * 记录需要获取提醒的用户列表
 *
 */
public interface NeedRemindUserService {

    /**
     * 推送机构咨询用户列表
     */
    public void pushConsultUser(Date start, Date end);

    /**
     * 推送机构学生列表
     */
    public void pushOrgStudent(Date start, Date end);

}
