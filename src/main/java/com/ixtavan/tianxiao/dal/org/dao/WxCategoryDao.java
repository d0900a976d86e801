/*
 * Adds to CommonDao a list query by org, type and category ids, and an int-returning existence
 * check on org, type and name.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxCategory;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface WxCategoryDao extends CommonDao<WxCategory> {
    List<WxCategory> getListByParam(Long orgId, Integer type, Collection<Long> categoryIds);

    int checkExist(Long orgId, Integer type, String name);
}
