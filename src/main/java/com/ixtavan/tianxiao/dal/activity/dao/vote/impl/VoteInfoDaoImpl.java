/*
 * Reads and writes vote activity rows. Every method creates a new SingleSqlBuilder, adds
 * conditions, then runs it, so calls share no state. The list, map and current-vote queries keep
 * only DeleteStatus.NORMAL rows. selectVoteInfo filters on delStatus only when one is passed, and
 * getExistOrgIds never filters on it.
 */
package com.ixtavan.tianxiao.dal.activity.dao.vote.impl;

import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteInfoDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;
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
 * Vote activities (yunying.tx_activity_vote). selectVoteInfo takes the vote (activity) id first and the org
 * id second, as its callers pass them; a null org id does not filter.
 */
@Repository
public class VoteInfoDaoImpl extends JdbcTemplateDaoSupport<VoteInfo> implements VoteInfoDao {

    @Override
    public Long insertVoteActivity(VoteInfo voteActivity) {
        // The returned id is the activityId the object holds after save has written the row.
        save(voteActivity);
        return voteActivity.getActivityId();
    }

    @Override
    public void updateVoteActivity(VoteInfo voteActivity) {
        update(voteActivity);
    }

    @Override
    public VoteInfo selectVoteInfo(Long voteId, Long orgId) {
        // A null delStatus adds no condition, so this form also finds deleted votes.
        return selectVoteInfo(voteId, orgId, null);
    }

    /** As the two-argument form; a non-null delStatus must match too. */
    @Override
    public VoteInfo selectVoteInfo(Long voteId, Long orgId, Integer delStatus) {
        SingleSqlBuilder<VoteInfo> builder = createSqlBuilder();
        builder.eq("activityId", voteId);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        return uniqueResult(builder);
    }

    /** The org's votes that are not deleted, newest first; a null status does not filter. */
    @Override
    public List<VoteInfo> selectVoteInfoList(Integer status, Long orgId, PageInfo page) {
        SingleSqlBuilder<VoteInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        if (page != null) {
            // Keyset paging: results run newest activityId first, so a lastId of 88 keeps ids
            // below 88 for the next page. Null or 0 means the first page, and pageDto still sets
            // the page.
            if (page.getLastId() != null && page.getLastId() != 0) {
                builder.lt("activityId", page.getLastId());
            }
            builder.setPage(page.getPageDto());
        }
        builder.desc("activityId");
        return queryList(builder);
    }

    @Override
    public List<Long> getExistOrgIds(List<Long> orgIds) {
        // Selecting only orgId and grouping by it yields each org at most once. Orgs without vote
        // rows are simply absent, so the result is a subset of orgIds.
        SingleSqlBuilder<VoteInfo> builder = createSqlBuilder("orgId");
        builder.in("orgId", orgIds);
        builder.group("orgId");
        return queryForList(builder, Long.class);
    }

    @Override
    public Map<Long, List<Long>> getVoteActivityIdsByOrgIds(List<Long> orgIds, Date startTime, Date endTime) {
        SingleSqlBuilder<VoteInfo> builder = createSqlBuilder("activityId", "orgId");
        builder.in("orgId", orgIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        // The createTime range is used only when both times are non-null; otherwise every creation
        // time passes.
        if (startTime != null && endTime != null) {
            builder.between("createTime", startTime, endTime);
        }
        // Entries are added only per returned row, so orgs with no live votes in range get no key.
        Map<Long, List<Long>> result = new HashMap<>();
        for (VoteInfo info : queryList(builder)) {
            GenericsUtils.addListIfNotExists(result, info.getOrgId(), info.getActivityId());
        }
        return result;
    }

    /** The org's votes that are not deleted and run now. */
    @Override
    public List<VoteInfo> selectCurrentVoteList(long orgId) {
        // One now serves both bounds: votes with startTime at or before now and endTime at or
        // after now.
        Date now = new Date();
        SingleSqlBuilder<VoteInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.le("startTime", now);
        builder.ge("endTime", now);
        builder.desc("activityId");
        return queryList(builder);
    }
}
