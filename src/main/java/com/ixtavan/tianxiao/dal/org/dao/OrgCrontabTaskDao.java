package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCrontabTaskLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * The progress logs of the scheduled tasks (org_crontab_task_log).
 */
public interface OrgCrontabTaskDao extends CommonDao<OrgCrontabTaskLog> {

    /** The log of the task, or null. */
    OrgCrontabTaskLog getTaskLog(String taskName);
}
