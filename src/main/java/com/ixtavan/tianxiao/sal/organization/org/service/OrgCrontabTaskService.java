/*
 * Declares one lookup of a scheduled task's log record by task name.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgCrontabTaskLog;

public interface OrgCrontabTaskService {

    /**
     * 获取定时任务的记录信息
     *
     * @param taskName
     * @return
     */
    OrgCrontabTaskLog getScheduleTask(String taskName);

}
