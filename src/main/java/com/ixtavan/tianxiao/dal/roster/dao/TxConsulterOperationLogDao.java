package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TxConsulterOperationLogDao extends CommonDao<TxConsulterOperationLog> {
    /**
     * Only orgId and operation types are passed; no consult user id is taken.
     */
    List<TxConsulterOperationLog> listByConsultUserId(Long orgId, Collection<Integer> operationType);
}
