package com.ixtavan.tianxiao.points.dal.sys.dao;

import com.ixtavan.tianxiao.points.dal.sys.po.PointsExchangeRule;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * Exchange rules are stored per client and points type; lookups read the newest one by createTime.
 */
public interface PointsExchangeRuleDao extends CommonDao<PointsExchangeRule> {

	/**
	 * getLastestRule:(获取最新规则). <br/>
	 *
	 * @param clientId
	 * @param pointsType 积分类型
	 * @return
	 */
	PointsExchangeRule getLastestRule(long clientId, int pointsType);
}
