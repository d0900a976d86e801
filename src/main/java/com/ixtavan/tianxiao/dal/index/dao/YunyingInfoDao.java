/*
 * Data access for YunyingInfo records, using only the inherited CommonDao operations.
 */
package com.ixtavan.tianxiao.dal.index.dao;

import com.ixtavan.tianxiao.dal.index.po.YunyingInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface YunyingInfoDao extends CommonDao<YunyingInfo> {

}
