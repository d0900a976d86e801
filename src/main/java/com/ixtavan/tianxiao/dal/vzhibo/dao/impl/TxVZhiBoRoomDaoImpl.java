/*
 * Spring repository for rooms that takes all of its data access from JdbcTemplateDaoSupport under
 * the TxVZhiBoRoomDao contract.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao.impl;

import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoRoomDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoRoom;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring bean, so it can be injected wherever TxVZhiBoRoomDao is needed.
 */
@Repository
public class TxVZhiBoRoomDaoImpl extends JdbcTemplateDaoSupport<TxVZhiBoRoom> implements TxVZhiBoRoomDao {

}
