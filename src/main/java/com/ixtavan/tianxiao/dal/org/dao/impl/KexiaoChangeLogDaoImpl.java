package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.KexiaoChangeLogDao;
import com.ixtavan.tianxiao.dal.org.po.KexiaoChangeLog;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the events that change class-hour consumption.
 */
@Repository
public class KexiaoChangeLogDaoImpl extends JdbcTemplateDaoSupport<KexiaoChangeLog> implements KexiaoChangeLogDao {

    public KexiaoChangeLogDaoImpl() {
        super(KexiaoChangeLog.class);
    }

    /**
     * The org's (orgId) events created in [beginTime, endTime), in the order they were logged; a null orgId
     * gives the events of all orgs, a null bound is open.
     */
    @Override
    public List<KexiaoChangeLog> selectByTime(Long orgId, Date beginTime, Date endTime, String... columns) {
        SingleSqlBuilder<KexiaoChangeLog> builder = createSqlBuilder(columns);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (beginTime != null) {
            builder.ge("createTime", beginTime);
        }
        if (endTime != null) {
            builder.lt("createTime", endTime);
        }
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public void batchInsertChangeLogs(List<KexiaoChangeLog> logs) {
        if (CollectionUtils.isEmpty(logs)) {
            return;
        }
        for (KexiaoChangeLog log : logs) {
            if (log.getCreateTime() == null) {
                log.setCreateTime(new Date());
            }
        }
        saveAll(logs);
    }
}
