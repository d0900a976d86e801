/*
 * Extends CommonDao with one lookup that returns an organisation's version consult record by
 * orgId.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.TxOrgVersionConsult;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxOrgVersionConsultDao extends CommonDao<TxOrgVersionConsult> {

    public TxOrgVersionConsult getTxOrgVersionConsultByOrgId(Long orgId);
}
