/*
 * Spring repository for StudentStatusStatisticsByDay rows that declares no queries of its own and
 * relies on the inherited JdbcTemplateDaoSupport operations.
 */
package com.ixtavan.tianxiao.dal.sync.dao.impl;

import com.ixtavan.tianxiao.dal.org.po.StudentStatusStatisticsByDay;
import com.ixtavan.tianxiao.dal.sync.dao.TxStudentStatusDao;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TxStudentStatusDaoImpl extends JdbcTemplateDaoSupport<StudentStatusStatisticsByDay> implements
                TxStudentStatusDao {

}
