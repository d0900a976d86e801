package com.ixtavan.tianxiao.points.dal.sys.dao;

import com.ixtavan.tianxiao.points.dal.sys.po.PointsOpType;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 积分操作类型表数据库操作
 */
public interface PointsOpTypeDao extends CommonDao<PointsOpType> {

	/**
	 * 获取指定名称的未删除的积分操作类型
	 * @param name
	 * @param excludeNames
	 * @param clientId 当前机构的clientId
	 * @return
	 */
	List<PointsOpType> getOpTypeByName(String name, Collection<String> excludeNames, long clientId);

	/**
	 * 获取所有未删除的积分操作类型
	 * @param clientId
	 * @return
	 */
	List<PointsOpType> getOpTypeByClientId(long clientId);

	/**
	 * 获取结果的map结构 key是积分项id
	 * @param ids
	 * @return
	 */
	Map<Long, PointsOpType> getPointsOpTypeMap(Collection<Long> ids,String... properties);
}
