package com.ixtavan.tianxiao.dal.finance.dao;

import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The lessons moved by class transfers. The "grouped" and "sum" results carry summed counts and money
 * (freeLessonCount, realLessonCount, lessonMoney, refundMoney) and one charge unit.
 */
public interface TxTransferClassRecordDao extends CommonDao<TxTransferClassRecord> {

    /** Per transfer number, the sums of the records moved out of the purchase and class. */
    List<TxTransferClassRecord> groupByTransferNumber(Long outPurchaseId, Long classId);

    List<TxTransferClassRecord> listByInPurchaseId(Long inPurchaseId);

    List<TxTransferClassRecord> listByInPurchaseIds(Collection<Long> inPurchaseIds);

    /** The records moved out of the purchase (of the transfer number, when given). */
    List<TxTransferClassRecord> listByOutPurchaseId(Long transferNumber, Long outPurchaseId);

    List<TxTransferClassRecord> listByTransferNumber(Long transferNumber);

    List<TxTransferClassRecord> listByTransferNumbers(Collection<Long> transferNumbers);

    /** The student's records moved out of the class (of the purchase and with the status, when given). */
    List<TxTransferClassRecord> listByUserClass(Long userId, Long classId, Long outPurchaseId, Integer status);

    /**
     * Keyset paging over the records with refund money: up to size records with id above minId, by id; with
     * no minId (null or 0) those updated after minUpdateTime, by update.
     */
    List<TxTransferClassRecord> getOrgTransferRefundListByMinId(Long minId, Date minUpdateTime, int size);

    /** outPurchaseId_classId to the sums of the records moved out with one of the statuses. */
    Map<String, TxTransferClassRecord> groupByPurchaseIds(Collection<Long> outPurchaseIds, Collection<Integer> status);

    /** The sums of the records moved out of the purchases and the class (charge unit null when none). */
    TxTransferClassRecord sumByPurchases(Collection<Long> outPurchaseIds, Long classId);

    int updateRefundType(Long transferNumber, Integer refundType);

    int updateStatus(Long transferNumber, Integer status);
}
