package com.ixtavan.tianxiao.dal.callservice.dao.impl;

import com.ixtavan.tianxiao.dal.callservice.dao.OrgPushCallInfoDao;
import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrgPushCallInfoDaoImpl extends JdbcTemplateDaoSupport<OrgPushCallInfo> implements OrgPushCallInfoDao {

    public OrgPushCallInfoDaoImpl() {
        super(OrgPushCallInfo.class);
    }

    /**
     * Calls after the cursor: id > minId when minId is positive, else started after time; by id, at
     * most limit.
     */
    @Override
    public List<OrgPushCallInfo> getCallInfoByMinId(Long minId, Date time, int limit) {
        SingleSqlBuilder<OrgPushCallInfo> builder = createSqlBuilder();
        if (minId != null && minId > 0) {
            builder.gt("id", minId);
        } else if (time != null) {
            builder.gt("startTime", time);
        }
        builder.asc("id");
        builder.setMaxSize(limit);
        return queryList(builder);
    }

    /** One page of the calls with id > minId (all when minId is null or 0), by id. */
    @Override
    public List<OrgPushCallInfo> page(Long minId, PageDto pageDto) {
        SingleSqlBuilder<OrgPushCallInfo> builder = createSqlBuilder();
        if (minId != null && minId != 0) {
            builder.gt("id", minId);
        }
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }
}
