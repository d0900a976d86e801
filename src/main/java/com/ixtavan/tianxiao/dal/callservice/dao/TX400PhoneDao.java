/*
 * Declares three single-record TX400Phone lookups on top of CommonDao, keyed by a phone string,
 * another phone string, or an organisation id.
 */
package com.ixtavan.tianxiao.dal.callservice.dao;

import com.ixtavan.tianxiao.dal.callservice.po.TX400Phone;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TX400PhoneDao extends CommonDao<TX400Phone> {

	TX400Phone getBy400Phone(String _400Phone);

	TX400Phone getByTransPhone(String phone);

	TX400Phone getByOrgId(Integer orgId);

}
