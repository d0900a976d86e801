/*
 * Spring service that returns a scheduled task's log record for a task name by passing the name
 * straight to the injected DAO's getTaskLog, with no checks or changes to the result.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCrontabTaskDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCrontabTaskLog;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgCrontabTaskService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgCrontabTaskServiceImpl implements OrgCrontabTaskService {

    @Autowired
    private OrgCrontabTaskDao orgCrontabTaskDao;

    @Override
    public OrgCrontabTaskLog getScheduleTask(String taskName) {
        return orgCrontabTaskDao.getTaskLog(taskName);
    }

}
