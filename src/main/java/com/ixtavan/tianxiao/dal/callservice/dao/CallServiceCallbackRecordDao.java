package com.ixtavan.tianxiao.dal.callservice.dao;

import com.ixtavan.tianxiao.dal.callservice.po.CallServiceCallbackRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * 呼叫回调
 */
public interface CallServiceCallbackRecordDao extends CommonDao<CallServiceCallbackRecord> {


}
