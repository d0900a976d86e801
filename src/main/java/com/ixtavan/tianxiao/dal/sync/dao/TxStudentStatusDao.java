/*
 * Adds no methods, so it only gives StudentStatusStatisticsByDay rows the shared generic CommonDao
 * operations.
 */
package com.ixtavan.tianxiao.dal.sync.dao;

import com.ixtavan.tianxiao.dal.org.po.StudentStatusStatisticsByDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxStudentStatusDao extends CommonDao<StudentStatusStatisticsByDay>{

}
