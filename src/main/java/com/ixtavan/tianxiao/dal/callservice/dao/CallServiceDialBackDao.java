package com.ixtavan.tianxiao.dal.callservice.dao;

import com.ixtavan.tianxiao.dal.callservice.po.CallServiceDialBack;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * 通话拨号记录
 */
public interface CallServiceDialBackDao extends CommonDao<CallServiceDialBack> {
     
}
