/*
 * Returns the newest log entry of a scheduled task by name.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCrontabTaskDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCrontabTaskLog;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgCrontabTaskDaoImpl extends JdbcTemplateDaoSupport<OrgCrontabTaskLog> implements OrgCrontabTaskDao {

    public OrgCrontabTaskDaoImpl() {
        super(OrgCrontabTaskLog.class);
    }

    @Override
    public OrgCrontabTaskLog getTaskLog(String taskName) {
        SingleSqlBuilder<OrgCrontabTaskLog> builder = createSqlBuilder();
        builder.eq("taskName", taskName);
        // Rows are sorted by descending id and capped at one, so when a task has several rows, the
        // one with the highest id wins.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
