/*
 * Keeps one SMS quota row per org in yunying.tx_sms_count. Buying either inserts a new row or adds
 * to both counters, and sending takes from the left counter only. Both counter changes run as
 * single SQL UPDATEs on the current column values, and each method reads the row again afterwards
 * to return what is stored.
 */
package com.ixtavan.tianxiao.dal.msg.dao.impl;

import com.ixtavan.tianxiao.dal.msg.dao.TxSmsCountDao;
import com.ixtavan.tianxiao.dal.msg.po.TxSmsCount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * An org's SMS quota, one row per org.
 */
@Repository
public class TxSmsCountDaoImpl extends JdbcTemplateDaoSupport<TxSmsCount> implements TxSmsCountDao {

    public TxSmsCountDaoImpl() {
        // Passing the entity class lets the inherited builders turn property names such as "orgId"
        // into columns of tx_sms_count.
        super(TxSmsCount.class);
    }

    /**
     * buySmsCount reads with forUpdate true before choosing between insert and increment. Reads
     * made after an update pass false.
     */
    private TxSmsCount getByOrgId(Long orgId, boolean forUpdate) {
        SingleSqlBuilder<TxSmsCount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        return uniqueResult(builder, forUpdate);
    }

    /**
     * Adds num bought SMS to the org's quota (creating it) and returns the quota.
     */
    @Override
    public TxSmsCount buySmsCount(Long orgId, int num) {
        TxSmsCount count = getByOrgId(orgId, true);
        Date now = new Date();
        // The first purchase creates the row with total and left both set to num, so buying 100
        // gives 100/100.
        if (count == null) {
            count = new TxSmsCount();
            count.setOrgId(orgId);
            count.setTotalCount(num);
            count.setLeftCount(num);
            count.setCreateTime(now);
            count.setUpdateTime(now);
            save(count);
            return count;
        }
        // An existing row gets num added to both counters. For example, total 100 and left 30 plus
        // a buy of 50 becomes 150/80.
        change(orgId, num, num);
        // The update ran in SQL, not on the object held here, so the row is read again.
        return getByOrgId(orgId, false);
    }

    @Override
    public TxSmsCount decreaseSmsCount(Long orgId) {
        return decreaseSmsCount(orgId, 1);
    }

    /**
     * Takes num SMS from the org's quota when it has that many left; returns the quota after it, or
     * null when the org has none.
     */
    @Override
    public TxSmsCount decreaseSmsCount(Long orgId, int num) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("num", num);
        param.put("now", new Date());
        // The left_count >= :num guard means a short quota is left unchanged. With 3 left and num
        // 5, no row is updated. The update count is ignored, so an unchanged leftCount in the
        // returned row is how a shortfall shows.
        getNamedJdbcTemplate().update("UPDATE yunying.tx_sms_count SET left_count = left_count - :num,"
                + " update_time = :now WHERE org_id = :orgId AND left_count >= :num", param);
        return getByOrgId(orgId, false);
    }

    /**
     * Adds to the counters relative to their stored values rather than writing absolute numbers.
     */
    private void change(Long orgId, int total, int left) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("total", total);
        param.put("left", left);
        param.put("now", new Date());
        getNamedJdbcTemplate().update("UPDATE yunying.tx_sms_count SET total_count = total_count + :total,"
                + " left_count = left_count + :left, update_time = :now WHERE org_id = :orgId", param);
    }
}
