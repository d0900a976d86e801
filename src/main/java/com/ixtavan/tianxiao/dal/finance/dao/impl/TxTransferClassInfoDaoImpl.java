/*
 * Reads and updates class-transfer rows. The single lookups go by in-purchase or by transfer
 * number and are capped at one row. The list queries by user and out class share the private list
 * helper, which adds the optional status filter and orders oldest first. Status changes skip the
 * builder and run a named-parameter SQL update on every row with that transfer number.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Class transfers (yunying.tx_transfer_class_info).
 */
@Repository
public class TxTransferClassInfoDaoImpl extends JdbcTemplateDaoSupport<TxTransferClassInfo>
        implements TxTransferClassInfoDao {

    public TxTransferClassInfoDaoImpl() {
        super(TxTransferClassInfo.class);
    }

    @Override
    public TxTransferClassInfo getByInPurchaseId(Long inPurchaseId) {
        SingleSqlBuilder<TxTransferClassInfo> builder = createSqlBuilder();
        builder.eq("transferInPurchaseId", inPurchaseId);
        // When several transfers share one in purchase, descending id with a one-row limit returns
        // the newest.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public TxTransferClassInfo getByTransferNumber(Long transferNumber) {
        SingleSqlBuilder<TxTransferClassInfo> builder = createSqlBuilder();
        builder.eq("transferNumber", transferNumber);
        // No order is set, so if rows share a transfer number, the database decides which one
        // comes back.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<TxTransferClassInfo> listByTransferNumber(Collection<Long> transferNumbers) {
        SingleSqlBuilder<TxTransferClassInfo> builder = createSqlBuilder();
        builder.in("transferNumber", transferNumbers);
        // Results come back in id order, not in the order of the given numbers.
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<TxTransferClassInfo> listByUserIdAndClassId(Long userId, Long classId, Collection<Integer> status) {
        SingleSqlBuilder<TxTransferClassInfo> builder = createSqlBuilder();
        builder.eq("userId", userId);
        // classId is matched against the class the user transferred out of.
        builder.eq("transferOutClassId", classId);
        return list(builder, status);
    }

    @Override
    public List<TxTransferClassInfo> listByUserIds(Collection<Long> userIds, Collection<Integer> status) {
        SingleSqlBuilder<TxTransferClassInfo> builder = createSqlBuilder();
        builder.in("userId", userIds);
        return list(builder, status);
    }

    @Override
    public List<TxTransferClassInfo> listByUserIdsAndClassId(Collection<Long> userIds, Long classId,
            Collection<Integer> status) {
        SingleSqlBuilder<TxTransferClassInfo> builder = createSqlBuilder();
        builder.in("userId", userIds);
        builder.eq("transferOutClassId", classId);
        return list(builder, status);
    }

    @Override
    public int updateStatus(Long transferNumber, Integer status) {
        Map<String, Object> params = new HashMap<>();
        params.put("transferNumber", transferNumber);
        params.put("status", status);
        return getNamedJdbcTemplate().update(
                "update yunying.tx_transfer_class_info set status = :status where transfer_number = :transferNumber",
                params);
    }

    private List<TxTransferClassInfo> list(SingleSqlBuilder<TxTransferClassInfo> builder, Collection<Integer> status) {
        // A null status means any status; a non-null collection is handed to in as it is.
        if (status != null) {
            builder.in("status", status);
        }
        // id decides the order of transfers created at the same time.
        builder.asc("createTime", "id");
        return queryList(builder);
    }
}
