/*
 * Reads and updates per-lesson class-transfer records. Plain lookups by purchase or transfer
 * number return rows in id order. Aggregate queries start from sums() and group by transfer number
 * or by out purchase and class. groupByPurchaseIds keys its sums by "outPurchaseId_classId". Both
 * update methods go through updateByNumber, which also stamps update_time, and
 * getOrgTransferRefundListByMinId pages through refunded records in batches.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * Lessons moved by class transfers (yunying.tx_transfer_class_record).
 */
@Repository
public class TxTransferClassRecordDaoImpl extends JdbcTemplateDaoSupport<TxTransferClassRecord>
        implements TxTransferClassRecordDao {

    /**
     * Qualified table name spliced into the hand-written update in updateByNumber.
     */
    private static final String TABLE = "yunying.tx_transfer_class_record";

    public TxTransferClassRecordDaoImpl() {
        super(TxTransferClassRecord.class);
    }

    @Override
    public List<TxTransferClassRecord> groupByTransferNumber(Long outPurchaseId, Long classId) {
        // Gives one summed row per transfer number for this out purchase and class, in ascending
        // transfer number. Each row carries the transferNumber and the totals from sums.
        SingleSqlBuilder<TxTransferClassRecord> builder = sums();
        builder.select("transferNumber");
        builder.eq("outPurchaseId", outPurchaseId);
        builder.eq("transferOutClassId", classId);
        builder.group("transferNumber");
        builder.asc("transferNumber");
        return queryList(builder);
    }

    @Override
    public List<TxTransferClassRecord> listByInPurchaseId(Long inPurchaseId) {
        SingleSqlBuilder<TxTransferClassRecord> builder = createSqlBuilder();
        builder.eq("inPurchaseId", inPurchaseId);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<TxTransferClassRecord> listByInPurchaseIds(Collection<Long> inPurchaseIds) {
        // Returns early so that no IN condition is built from an empty or null collection.
        if (CollectionUtils.isEmpty(inPurchaseIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxTransferClassRecord> builder = createSqlBuilder();
        builder.in("inPurchaseId", inPurchaseIds);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<TxTransferClassRecord> listByOutPurchaseId(Long transferNumber, Long outPurchaseId) {
        SingleSqlBuilder<TxTransferClassRecord> builder = createSqlBuilder();
        // A null transferNumber widens the query to every transfer out of the purchase.
        if (transferNumber != null) {
            builder.eq("transferNumber", transferNumber);
        }
        builder.eq("outPurchaseId", outPurchaseId);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<TxTransferClassRecord> listByTransferNumber(Long transferNumber) {
        SingleSqlBuilder<TxTransferClassRecord> builder = createSqlBuilder();
        builder.eq("transferNumber", transferNumber);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<TxTransferClassRecord> listByTransferNumbers(Collection<Long> transferNumbers) {
        if (CollectionUtils.isEmpty(transferNumbers)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxTransferClassRecord> builder = createSqlBuilder();
        builder.in("transferNumber", transferNumbers);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<TxTransferClassRecord> listByUserClass(Long userId, Long classId, Long outPurchaseId, Integer status) {
        SingleSqlBuilder<TxTransferClassRecord> builder = createSqlBuilder();
        // userId is matched against the user transferring out; outPurchaseId and status narrow the
        // query only when non-null.
        builder.eq("transferOutUserId", userId);
        builder.eq("transferOutClassId", classId);
        if (outPurchaseId != null) {
            builder.eq("outPurchaseId", outPurchaseId);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<TxTransferClassRecord> getOrgTransferRefundListByMinId(Long minId, Date minUpdateTime, int size) {
        // size must be positive, because it becomes the row limit.
        if (size <= 0) {
            throw new IllegalArgumentException("size is illegal");
        }
        SingleSqlBuilder<TxTransferClassRecord> builder = createSqlBuilder();
        // Only records with a refund, where refundMoney is above 0, are returned.
        builder.gt("refundMoney", 0);
        // There are two cursor modes. With a non-null, non-zero minId, rows come after that id in
        // id order. Otherwise rows updated after minUpdateTime come in updateTime then id order.
        // For example, minId 120 and size 50 return up to 50 refunded records with ids from 121
        // up, and the caller passes the last id back to fetch the next batch.
        if (minId == null || minId == 0L) {
            if (minUpdateTime == null) {
                throw new IllegalArgumentException("must have minId or minUpdateTime");
            }
            builder.gt("updateTime", minUpdateTime);
            builder.asc("updateTime", "id");
        } else {
            builder.gt("id", minId);
            builder.asc("id");
        }
        builder.setMaxSize(size);
        return queryList(builder);
    }

    @Override
    public Map<String, TxTransferClassRecord> groupByPurchaseIds(Collection<Long> outPurchaseIds,
            Collection<Integer> status) {
        Map<String, TxTransferClassRecord> result = new LinkedHashMap<>();
        // Empty or null input gives an empty map, never null.
        if (CollectionUtils.isEmpty(outPurchaseIds)) {
            return result;
        }
        SingleSqlBuilder<TxTransferClassRecord> builder = sums();
        builder.select("outPurchaseId", "transferOutClassId");
        builder.in("outPurchaseId", outPurchaseIds);
        if (status != null) {
            builder.in("status", status);
        }
        // Gives one summed row per pair of out purchase and out class.
        builder.groupByNames("outPurchaseId", "transferOutClassId");
        for (TxTransferClassRecord sum : queryList(builder)) {
            // The key joins both ids with an underscore, so purchase 88 and class 7 give "88_7".
            // LinkedHashMap keeps the rows in the order the query returned them.
            result.put(sum.getOutPurchaseId() + "_" + sum.getTransferOutClassId(), sum);
        }
        return result;
    }

    @Override
    public TxTransferClassRecord sumByPurchases(Collection<Long> outPurchaseIds, Long classId) {
        SingleSqlBuilder<TxTransferClassRecord> builder = sums();
        // There is no group here, so all given purchases fold into one total row for the class.
        // The collection goes to in without an empty check.
        builder.in("outPurchaseId", outPurchaseIds);
        builder.eq("transferOutClassId", classId);
        return uniqueResult(builder);
    }

    @Override
    public int updateRefundType(Long transferNumber, Integer refundType) {
        return updateByNumber("refund_type", transferNumber, refundType);
    }

    @Override
    public int updateStatus(Long transferNumber, Integer status) {
        return updateByNumber("status", transferNumber, status);
    }

    /**
     * column is concatenated into the SQL text; the only callers pass the fixed names refund_type
     * and status. The value, time and transfer number are bound parameters.
     */
    private int updateByNumber(String column, Long transferNumber, Integer value) {
        Map<String, Object> params = new HashMap<>();
        params.put("transferNumber", transferNumber);
        params.put("value", value);
        // Every row changed gets the same current time as update_time.
        params.put("now", new Date());
        // Returns the number of records changed, which covers every lesson record of the transfer.
        return getNamedJdbcTemplate().update("update " + TABLE + " set " + column + " = :value, update_time = :now"
                + " where transfer_number = :transferNumber", params);
    }

    /** A builder summing counts and money, with one charge unit. */
    private SingleSqlBuilder<TxTransferClassRecord> sums() {
        // If the records in a group differ in charge unit, max returns the largest.
        SingleSqlBuilder<TxTransferClassRecord> builder = createSqlBuilder();
        builder.max("chargeUnit", "chargeUnit");
        // Each aggregate is aliased to its property name, so the result row maps back onto
        // TxTransferClassRecord fields.
        builder.sum("freeLessonCount", "freeLessonCount");
        builder.sum("realLessonCount", "realLessonCount");
        builder.sum("lessonMoney", "lessonMoney");
        builder.sum("refundMoney", "refundMoney");
        return builder;
    }
}
