/*
 * Implements the comment audit DAO on tts.org_comment_audit, using the SQL builder for lookups by
 * org id and hand-written named SQL for ranking and updates. Multi-id reads hand the ids to a
 * ListBatchQueryTemplate whose callback builds an IN query for each querySet it receives and
 * returns one combined list; the map variant then keys that list by org id. Both writes match rows
 * by org_id.
 */
package com.ixtavan.tianxiao.dal.comment.dao.impl;

import com.ixtavan.tianxiao.dal.comment.dao.OrgCommentAuditDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgCommentAudit;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class OrgCommentAuditDaoImpl extends JdbcTemplateDaoSupport<OrgCommentAudit> implements OrgCommentAuditDao {

    public OrgCommentAuditDaoImpl() {
        super(OrgCommentAudit.class);
    }

    @Override
    public OrgCommentAudit getCommentAuditByOrgId(Long orgId, String... queryProps) {
        SingleSqlBuilder<OrgCommentAudit> builder = createSqlBuilder(queryProps);

        builder.eq("orgId", orgId);

        return uniqueResult(builder);
    }

    @Override
    public int getRank(final Long orgId, Boolean isSystem) {
        // Ranks the org within its area: rows in the same area that beat it are counted, plus one.
        // Example: two orgs with a higher score and one with an equal score but more comments give
        // rank 4. Equal score and equal comment_count is not counted, so such ties share a rank,
        // and the org never counts itself. An org with no row joins nothing, so the count is 0 and
        // the rank is 1.
        final StringBuilder sb = new StringBuilder();

        sb.append("select count(audit.id)+1 as num from tts.org_comment_audit audit,");

        // isSystem must be non-null because it is unboxed here; false ranks by score, true by
        // score_all, and both break ties with comment_count.
        if (!isSystem) {
            sb.append("(select org_id, area_id, score, comment_count from tts.org_comment_audit where org_id =:orgId) orgInfo ");
            sb.append("where audit.area_id = orgInfo.area_id and (audit.score > orgInfo.score or (audit.score = orgInfo.score and audit.comment_count > orgInfo.comment_count))");
        } else {
            sb.append("(select org_id, area_id, score_all, comment_count from tts.org_comment_audit where org_id =:orgId) orgInfo ");
            sb.append("where audit.area_id = orgInfo.area_id and (audit.score_all > orgInfo.score_all or (audit.score_all = orgInfo.score_all and audit.comment_count > orgInfo.comment_count))");
        }

        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);

        // An aggregate without GROUP BY returns one row even when nothing matches, so the
        // extractor reads num from that row.
        return getNamedJdbcTemplate().query(sb.toString(), params, new ResultSetExtractor<Integer>() {

            @Override
            public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
                if (rs.next()) {
                    return rs.getInt("num");
                }
                return null;
            }
        });
    }

    @Override
    public List<OrgCommentAudit> getCommentAuditByOrgIds(Collection<Long> orgIds, final String... queryProps) {
        // A null or empty collection returns a new empty list without querying.
        if (CollectionUtils.isEmpty(orgIds)) {
            return Lists.newArrayList();
        }

        // queryProps is final so the anonymous callback can capture it for each querySet.
        BatchQueryTemplate<Long, List<OrgCommentAudit>> batch = new ListBatchQueryTemplate<Long, OrgCommentAudit>();
        return batch.batchQuery(orgIds, new BatchQueryCallback<Long, List<OrgCommentAudit>>() {
            @Override
            public List<OrgCommentAudit> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgCommentAudit> builder = createSqlBuilder(queryProps);

                builder.in("orgId", querySet);

                return queryList(builder);
            }
        });
    }

    @Override
    public Map<Long, OrgCommentAudit> getCommentAuditMapByOrgIds(Collection<Long> orgIds, final String... queryProps) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return Maps.newHashMap();
        }

        BatchQueryTemplate<Long, List<OrgCommentAudit>> batch = new ListBatchQueryTemplate<Long, OrgCommentAudit>();
        List<OrgCommentAudit> audits = batch.batchQuery(orgIds, new BatchQueryCallback<Long, List<OrgCommentAudit>>() {
            @Override
            public List<OrgCommentAudit> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgCommentAudit> builder = createSqlBuilder(queryProps);

                builder.in("orgId", querySet);

                return queryList(builder);
            }
        });

        // Keys the combined list by org id through CollectorUtil.collectMap.
        return CollectorUtil.collectMap(audits, new Function<OrgCommentAudit, Long>() {
            @Override
            public Long apply(OrgCommentAudit arg0) {
                return arg0.getOrgId();
            }
        });
    }

    @Override
    public void updateAllByOrgId(Collection<OrgCommentAudit> audits) {
        // A null or empty collection returns without touching the database.
        if (CollectionUtils.isEmpty(audits)) {
            return;
        }

        // One parameter map per audit, with keys matching the named placeholders in the SQL below.
        List<Map<String, Object>> batchParams = Lists.newArrayList();
        for (OrgCommentAudit audit : audits) {
            Map<String, Object> param = Maps.newHashMap();
            param.put("orgId", audit.getOrgId());
            param.put("areaId", audit.getAreaId());
            param.put("score", audit.getScore());
            param.put("commentCount", audit.getCommentCount());
            param.put("totalScore", audit.getTotalScore());
            param.put("scoreAll", audit.getScoreAll());
            param.put("commentCountAll", audit.getCommentCountAll());
            param.put("totalScoreAll", audit.getTotalScoreAll());
            batchParams.add(param);
        }

        // Overwrites the score, count and area columns of the row whose org_id matches; an audit
        // whose org id has no row changes nothing, since an update does not insert.
        String sql = "update tts.org_comment_audit audit set audit.score_all=:scoreAll,audit.comment_count_all=:commentCountAll, " +
                "audit.total_score_all=:totalScoreAll, audit.score =:score, audit.area_id =:areaId, audit.comment_count=:commentCount, " +
                "audit.total_score=:totalScore where audit.org_id=:orgId";
        // Each map in the array drives one execution of the statement in a single batch call.
        getNamedJdbcTemplate().batchUpdate(sql, batchParams.toArray(new HashMap[batchParams.size()]));
    }

    @Override
    public void updateAuditTime(Collection<Long> orgIds, Date updateTime) {
        // Returning early also avoids building an empty IN list.
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }

        Map<String, Object> param = Maps.newHashMap();
        param.put("orgIds", orgIds);
        param.put("updateTime", updateTime);

        // Only update_time changes; the named template expands the orgIds collection into the IN
        // list.
        String sql = "update tts.org_comment_audit audit set audit.update_time=:updateTime where audit.org_id in (:orgIds)";
        getNamedJdbcTemplate().update(sql, param);
    }
}
