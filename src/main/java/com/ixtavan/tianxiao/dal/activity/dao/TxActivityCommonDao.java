/*
 * Queries common activity records per organisation: filtered paged lists, a single lookup by
 * template type and activity id, a total count, and unended activities.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TxActivityCommonDao extends CommonDao<TxActivityCommon> {

    /**
     * 根据orgId 获取活动信息
     */
    List<TxActivityCommon> getTxActivityList(Long orgId, Collection<Integer> types, PageDto pageInfo, Integer sortedByPopular,
                                             Integer state);

    TxActivityCommon getTxActivityCommon(Long orgId, Integer templateTypeId, Long activityId);

    Integer getActivityTotal(Long orgId);

    /**
     * Takes a primitive long orgId, so a null Long passed here throws NullPointerException on
     * unboxing.
     */
    List<TxActivityCommon> selectUnEndedActivityList(long orgId);
}
