/*
 * Reads and writes referral activity rows. Each method builds its own SingleSqlBuilder, adds
 * conditions, then runs it with queryList, uniqueResult or queryForList, so no state is kept
 * between calls. The list and map methods keep only rows with DeleteStatus.NORMAL, but
 * getReferralInfo and getExistOrgIds do not filter on delStatus. The two-argument getReferralInfo
 * passes a null status, which adds no status condition.
 */
package com.ixtavan.tianxiao.dal.activity.dao.referral.impl;

import com.ixtavan.tianxiao.dal.activity.dao.referral.ReferralInfoDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Referral activities (yunying.tx_activity_referral). getReferralInfo takes the activity id first and the
 * org id second, as its callers pass them; a null org id does not filter. The Integer status
 * arguments filter on the activity's status.
 */
@Repository
public class ReferralInfoDaoImpl extends JdbcTemplateDaoSupport<ReferralInfo> implements ReferralInfoDao {

    /**
     * Callers get the activityId held by the same object after save has written it.
     */
    @Override
    public Long saveReferral(ReferralInfo referralInfo) {
        save(referralInfo);
        return referralInfo.getActivityId();
    }

    @Override
    public void updateReferral(ReferralInfo referralInfo) {
        update(referralInfo);
    }

    @Override
    public ReferralInfo getReferralInfo(Long activityId, Long orgId) {
        return getReferralInfo(activityId, orgId, null);
    }

    @Override
    public ReferralInfo getReferralInfo(Long activityId, Long orgId, Integer status) {
        SingleSqlBuilder<ReferralInfo> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        return uniqueResult(builder);
    }

    /** The org's referral activities that are not deleted, newest first. */
    @Override
    public List<ReferralInfo> listReferrals(Integer status, Long orgId, PageInfo pageInfo) {
        SingleSqlBuilder<ReferralInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        if (pageInfo != null) {
            // Keyset paging on activityId: with newest first, lastId 120 keeps ids below 120 for
            // the next page. A lastId of null or 0 starts from the top, and the page size still
            // comes from pageDto.
            if (pageInfo.getLastId() != null && pageInfo.getLastId() != 0) {
                builder.lt("activityId", pageInfo.getLastId());
            }
            builder.setPage(pageInfo.getPageDto());
        }
        builder.desc("activityId");
        return queryList(builder);
    }

    @Override
    public List<Long> getExistOrgIds(List<Long> orgIds) {
        // Only orgId is selected. Grouping returns each org once however many rows it has: for
        // orgIds 5, 7 and 9, with two rows for 5 and one for 9, the result is 5 and 9.
        SingleSqlBuilder<ReferralInfo> builder = createSqlBuilder("orgId");
        builder.in("orgId", orgIds);
        builder.group("orgId");
        return queryForList(builder, Long.class);
    }

    @Override
    public Map<Long, List<Long>> getReferralActivityIdsByOrgIds(List<Long> orgIds, Date start, Date end) {
        SingleSqlBuilder<ReferralInfo> builder = createSqlBuilder("activityId", "orgId");
        builder.in("orgId", orgIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        // The createTime range applies only when both bounds are given. If either is null, all
        // dates are kept.
        if (start != null && end != null) {
            builder.between("createTime", start, end);
        }
        // The map gains keys only inside the loop, so an org without matching rows has no entry
        // rather than an empty list.
        Map<Long, List<Long>> result = new HashMap<>();
        for (ReferralInfo info : queryList(builder)) {
            GenericsUtils.addListIfNotExists(result, info.getOrgId(), info.getActivityId());
        }
        return result;
    }

    /** The org's referral activities that are not deleted and run now. */
    @Override
    public List<ReferralInfo> selectCurrentReferralList(long orgId) {
        // now is read once so that both bounds compare against the same instant. A row counts as
        // current when its startTime is at or before now and its endTime is at or after now.
        Date now = new Date();
        SingleSqlBuilder<ReferralInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.le("startTime", now);
        builder.ge("endTime", now);
        builder.desc("activityId");
        return queryList(builder);
    }
}
