/*
 * Data access for backlog operation log entries, adding a lookup of the entries recorded against
 * one backlog id.
 */
package com.ixtavan.tianxiao.dal.todo.dao;

import com.ixtavan.tianxiao.dal.todo.po.TxBacklogOperationLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxBacklogOperationLogDao extends CommonDao<TxBacklogOperationLog> {

    List<TxBacklogOperationLog> listByBackLogId(Long backLogId);
}
