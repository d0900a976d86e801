/*
 * Declares the lookup of an org's common rule row by its Integer org id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TXCommonRuleDao extends CommonDao<TXCommonRule> {

    TXCommonRule getByOrgId(Integer orgId);
}
