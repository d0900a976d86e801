/*
 * Data access for CommonDict rows, adding a lookup of a dictionary value by its key.
 */
package com.ixtavan.tianxiao.dal.commons.dao;

import com.ixtavan.tianxiao.dal.commons.po.CommonDict;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface CommonDictDao extends CommonDao<CommonDict>{

	String getValueByKey(String dictKey);

}
