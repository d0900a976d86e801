package com.ixtavan.tianxiao.dal.sync.dao.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxConsultSourceStatisticMonthDao;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultSourceStatisticMonth;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Monthly consult counts per clue and source; a row belongs to the month of its create time,
 * periods are [start, end).
 */
@Repository
public class TxConsultSourceStatisticMonthDaoImpl extends JdbcTemplateDaoSupport<TxConsultSourceStatisticMonth>
        implements TxConsultSourceStatisticMonthDao {

    public TxConsultSourceStatisticMonthDaoImpl() {
        super(TxConsultSourceStatisticMonth.class);
    }

    private SingleSqlBuilder<TxConsultSourceStatisticMonth> period(Long orgId, Date startTime, Date endTime) {
        SingleSqlBuilder<TxConsultSourceStatisticMonth> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.lt("createTime", endTime);
        }
        return builder;
    }

    /** The period's rows of the clue in the org, of the source when given, newest first. */
    @Override
    public List<TxConsultSourceStatisticMonth> getTxConsultSourceStatisticMonthBySource(Long orgId, Long consultUserId,
            Integer type, Date startTime, Date endTime) {
        SingleSqlBuilder<TxConsultSourceStatisticMonth> builder = period(orgId, startTime, endTime);
        builder.eq("consultUserId", consultUserId);
        if (type != null) {
            builder.eq("sourceType", type);
        }
        builder.desc("id");
        return queryList(builder);
    }

    /** Number of the org's clues that consulted through the source in the period. */
    @Override
    public int countByOrgSource(Long orgId, int sourceType, Date startTime, Date endTime) {
        SingleSqlBuilder<TxConsultSourceStatisticMonth> builder = period(orgId, startTime, endTime);
        builder.eq("sourceType", sourceType);
        builder.distinctCount("consultUserId", "num");
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }
}
