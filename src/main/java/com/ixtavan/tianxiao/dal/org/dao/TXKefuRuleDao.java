/*
 * Declares the lookup of an org's kefu rule row by its Integer org id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TXKefuRule;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TXKefuRuleDao extends CommonDao<TXKefuRule> {

    TXKefuRule getByOrgId(Integer orgId);
}
