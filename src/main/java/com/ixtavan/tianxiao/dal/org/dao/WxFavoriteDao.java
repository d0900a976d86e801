/*
 * Adds a favorites list query scoped to an org, a list of types and one bizId.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxFavorite;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface WxFavoriteDao  extends CommonDao<WxFavorite> {

	public List<WxFavorite> listByTypesAndBizId(Long orgId, List<Integer> types, Long bizId);
}
