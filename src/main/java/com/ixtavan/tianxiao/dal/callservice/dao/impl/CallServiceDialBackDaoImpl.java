/*
 * Spring repository that exposes the generic JdbcTemplateDaoSupport operations for
 * CallServiceDialBack. It adds no queries and only passes the entity class to the base
 * constructor.
 */
package com.ixtavan.tianxiao.dal.callservice.dao.impl;

import com.ixtavan.tianxiao.dal.callservice.dao.CallServiceDialBackDao;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceDialBack;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class CallServiceDialBackDaoImpl extends JdbcTemplateDaoSupport<CallServiceDialBack> implements CallServiceDialBackDao {

    public CallServiceDialBackDaoImpl(){
        super(CallServiceDialBack.class);
    }
       
}
