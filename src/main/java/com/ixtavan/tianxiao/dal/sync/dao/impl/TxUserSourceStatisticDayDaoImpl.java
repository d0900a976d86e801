package com.ixtavan.tianxiao.dal.sync.dao.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxUserSourceStatisticDayDao;
import com.ixtavan.tianxiao.dal.sync.po.TxUserSourceStatisticDay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * Daily visit counts per clue and source, by visit date ([start, end] bounds).
 */
@Repository
public class TxUserSourceStatisticDayDaoImpl extends JdbcTemplateDaoSupport<TxUserSourceStatisticDay>
        implements TxUserSourceStatisticDayDao {

    public TxUserSourceStatisticDayDaoImpl() {
        super(TxUserSourceStatisticDay.class);
    }

    /** The clue's row of the source (any when null) visited in [start, end], or null. */
    @Override
    public TxUserSourceStatisticDay getTxUserSourceStatisticDay(Long orgId, Long consultUserId, Integer source,
            Date start, Date end) {
        SingleSqlBuilder<TxUserSourceStatisticDay> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("consultUserId", consultUserId);
        if (source != null) {
            builder.eq("sourceType", source);
        }
        builder.between("visitDate", start, end);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** Number of the org's clues that visited through the source in [startTime, endTime]. */
    @Override
    public int countByOrgSource(Long orgId, int source, Date startTime, Date endTime) {
        SingleSqlBuilder<TxUserSourceStatisticDay> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("sourceType", source);
        builder.between("visitDate", startTime, endTime);
        builder.distinctCount("consultUserId", "num");
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }
}
