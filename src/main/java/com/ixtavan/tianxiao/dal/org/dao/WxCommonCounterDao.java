/*
 * Declares a counter store whose rows are keyed by a main key plus a second key and hold a Long
 * value. The int-returning writes either set a value or step it by one, and one of them also takes
 * a maxValue. The reads return one value or row, a row selected for update, or rows or a value map
 * across the second keys of one main key.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxCommonCounter;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface WxCommonCounterDao extends CommonDao<WxCommonCounter> {

    int updateByKey(WxCommonCounter counter);

    int updateByKey(String mainKey, String secondKey, Long value);

    int addOne(String mainKey, String secondKey);

    int subOne(String mainKey, String secondKey);

    int addOneForMaxValue(String mainKey, String secondKey, Long maxValue);

    Long getValueByKey(String mainKey, String secondKey);

    WxCommonCounter getByKey(String mainKey, String secondKey);

    List<WxCommonCounter> getListBySecondekeys(String mainKey, Collection<String> secondKeyColl);

    Map<String, Long> getMapBySecondekeys(String mainKey, Collection<String> secondKeyColl);

    WxCommonCounter selectOneForUpdate(String mainKey, String secondKey);

    List<WxCommonCounter> getListByMainKey(String mainKey);
}
