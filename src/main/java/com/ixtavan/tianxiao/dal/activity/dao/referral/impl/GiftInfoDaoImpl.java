/*
 * Implements GiftInfoDao with the sqlbuilder support. selectGifts filters on activityId and sorts
 * by id ascending, and selectGiftById defers to getById.
 */
package com.ixtavan.tianxiao.dal.activity.dao.referral.impl;

import com.ixtavan.tianxiao.dal.activity.dao.referral.GiftInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.referral.GiftInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class GiftInfoDaoImpl extends JdbcTemplateDaoSupport<GiftInfo> implements GiftInfoDao {

    @Override
    public List<GiftInfo> selectGifts(Long activityId) {
        SingleSqlBuilder<GiftInfo> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        // Sorting by id keeps the gift order stable between calls.
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public GiftInfo selectGiftById(Long id) {
        return getById(id);
    }
}
