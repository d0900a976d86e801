/*
 * Spring repository that exposes the generic JdbcTemplateDaoSupport operations for
 * CallServiceCallbackRecord. It declares no queries of its own and only hands the entity class to
 * the base constructor.
 */
package com.ixtavan.tianxiao.dal.callservice.dao.impl;

import com.ixtavan.tianxiao.dal.callservice.dao.CallServiceCallbackRecordDao;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceCallbackRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class CallServiceCallbackRecordDaoImpl extends JdbcTemplateDaoSupport<CallServiceCallbackRecord> implements CallServiceCallbackRecordDao {

    public CallServiceCallbackRecordDaoImpl(){
        super(CallServiceCallbackRecord.class);
    }
       
}
