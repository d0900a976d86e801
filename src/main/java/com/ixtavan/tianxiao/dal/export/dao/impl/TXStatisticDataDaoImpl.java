/*
 * Saves, updates and looks up per-org statistic rows through the inherited save, update and query
 * methods. The lookup matches org number, date key and way. Ordering by id descending with a
 * maximum size of one picks the newest row when duplicates exist.
 */
package com.ixtavan.tianxiao.dal.export.dao.impl;

import com.ixtavan.tianxiao.dal.export.dao.TXStatisticDataDao;
import com.ixtavan.tianxiao.dal.export.po.TXStatisticData;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * Per-org statistics rows (yunying.tx_statistic_data), one per org number, date key (curDate) and kind
 * (way: day, week, month ...).
 */
@Repository
public class TXStatisticDataDaoImpl extends JdbcTemplateDaoSupport<TXStatisticData> implements TXStatisticDataDao {

    public TXStatisticDataDaoImpl() {
        super(TXStatisticData.class);
    }

    @Override
    public void addTXStatisticData(TXStatisticData data) {
        save(data);
    }

    @Override
    public void updateTXStatisticData(TXStatisticData data) {
        update(data);
    }

    @Override
    public TXStatisticData getTXStatisticDataByOrgNumber(Integer orgNumber, String key, Integer dataType) {
        SingleSqlBuilder<TXStatisticData> builder = createSqlBuilder();
        builder.eq("orgNumber", orgNumber);
        builder.eq("curDate", key);
        builder.eq("way", dataType);
        // Example: if rows 10 and 12 share the same org, key and way, row 12 is returned.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
