/*
 * Declares a lookup of an org's campus accounts by Integer org id; the result is a list, so it may
 * hold several rows.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TXCampusAccount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TXCampusAccountDao extends CommonDao<TXCampusAccount> {

    List<TXCampusAccount> getByOrgId(Integer orgId);
}
