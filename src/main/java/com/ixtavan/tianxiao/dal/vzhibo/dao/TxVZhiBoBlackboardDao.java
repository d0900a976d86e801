/*
 * Data access contract for blackboards that adds a lookup by lesson and organization to the
 * inherited CommonDao operations.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoBlackboard;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxVZhiBoBlackboardDao extends CommonDao<TxVZhiBoBlackboard>{
	TxVZhiBoBlackboard getByLessonId(Integer lessonId, Integer orgId);
}
