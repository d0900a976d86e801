package com.ixtavan.tianxiao.dal.finance.dao;

import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

/**
 * Class transfers (one row per transfer number). A null status collection is no filter.
 */
public interface TxTransferClassInfoDao extends CommonDao<TxTransferClassInfo> {

    /** The latest transfer into the purchase, or null. */
    TxTransferClassInfo getByInPurchaseId(Long inPurchaseId);

    TxTransferClassInfo getByTransferNumber(Long transferNumber);

    List<TxTransferClassInfo> listByTransferNumber(Collection<Long> transferNumbers);

    /** The student's transfers out of the class with one of the statuses. */
    List<TxTransferClassInfo> listByUserIdAndClassId(Long userId, Long classId, Collection<Integer> status);

    /** The students' transfers with one of the statuses. */
    List<TxTransferClassInfo> listByUserIds(Collection<Long> userIds, Collection<Integer> status);

    /** The students' transfers out of the class with one of the statuses. */
    List<TxTransferClassInfo> listByUserIdsAndClassId(Collection<Long> userIds, Long classId,
            Collection<Integer> status);

    int updateStatus(Long transferNumber, Integer status);
}
