/*
 * Implements the organization student lookups on a JDBC-template support base: every method builds
 * a SingleSqlBuilder from createSqlBuilder(queryProps), adds equality, range, prefix-match or IN
 * conditions, then runs it through uniqueResult or queryList. A null delete-status argument adds
 * no delStatus condition, so rows of any delete status qualify. The two collection lookups return
 * an empty list for null or empty input and otherwise hand the collection to a
 * ListBatchQueryTemplate, whose callback builds and runs a fresh query for each collection it
 * receives. The single-row lookups by mobile check their arguments first and sort newest first
 * with a one-row limit.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentsDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudents;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgStudentsDaoImpl extends JdbcTemplateDaoSupport<OrgStudents> implements OrgStudentsDao {

    /**
     * Binds this support base to the OrgStudents entity.
     */
    public OrgStudentsDaoImpl() {
        super(OrgStudents.class);
    }

    @Override
    public OrgStudents getStudent(Long orgId, Long userId, Integer delStatus_enum, String... queryProps) {
        SingleSqlBuilder<OrgStudents> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        if (delStatus_enum != null) {
            builder.eq("delStatus", delStatus_enum);
        }
        // Unlike the mobile lookups, no ordering or one-row limit is set here, so orgId and userId
        // alone must single out the row.
        return uniqueResult(builder);
    }

    @Override
    public List<OrgStudents> getStudents(Long orgId, final String searchKey, Integer delStatus_enum, PageDto pageDto,
            String... queryProps) {
        SingleSqlBuilder<OrgStudents> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        // A null or empty searchKey skips the text filter; otherwise a row matches when any of
        // name, nickName, showMobile or mobile starts with it, e.g. "138" matches mobile
        // "13800001111".
        if (StringUtils.isNotEmpty(searchKey)) {
            builder.add(Expressions.or(Expressions.like("name", searchKey, MatchMode.START),
                    Expressions.like("nickName", searchKey, MatchMode.START),
                    Expressions.like("showMobile", searchKey, MatchMode.START),
                    Expressions.like("mobile", searchKey, MatchMode.START)));
        }
        if (delStatus_enum != null) {
            builder.eq("delStatus", delStatus_enum);
        }
        // Results come newest first by createTime within the requested page.
        builder.setPage(pageDto);
        builder.desc("createTime");
        return queryList(builder);
    }

    @Override
    public List<OrgStudents> getStudents(final Long orgId, Collection<Long> userIds, final Integer delStatus_enum,
            final PageDto page, final String... queryProps) {
        if (CollectionUtils.isEmpty(userIds)) {
            return Lists.newArrayList();
        }
        BatchQueryTemplate<Long, List<OrgStudents>> batchQueryTemplate =
                new ListBatchQueryTemplate<Long, OrgStudents>();
        return batchQueryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgStudents>>() {
            @Override
            public List<OrgStudents> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudents> builder = createSqlBuilder(queryProps);
                builder.eq("orgId", orgId);
                // The page is set inside the callback, so it limits each doQuery call separately
                // rather than the combined list.
                if (page != null) {
                    builder.setPage(page);
                }
                if (delStatus_enum != null) {
                    builder.eq("delStatus", delStatus_enum);
                }
                builder.in("userId", querySet);
                return queryList(builder);
            }
        });
    }

    @Override
    public List<OrgStudents> getStudents(final Date createTime_gt, Integer delStatus_enum,
            final PageDto pageDto, final String... queryProps) {
        SingleSqlBuilder<OrgStudents> builder = createSqlBuilder(queryProps);
        // Keeps rows created strictly after createTime_gt and adds no orgId condition, so rows
        // from every organization qualify.
        builder.gt("createTime", createTime_gt);
        builder.setPage(pageDto);
        if (delStatus_enum != null) {
            builder.eq("delStatus", delStatus_enum);
        }
        builder.desc("createTime");
        return queryList(builder);
    }

    @Override
    public List<OrgStudents> getStudents(final Long orgId, Collection<String> mobiles, final Integer delStatus_enum,
            final String... queryProps) {
        if (CollectionUtils.isEmpty(mobiles)) {
            return Lists.newArrayList();
        }
        BatchQueryTemplate<String, List<OrgStudents>> batchQueryTemplate =
                new ListBatchQueryTemplate<String, OrgStudents>();
        return batchQueryTemplate.batchQuery(mobiles, new BatchQueryCallback<String, List<OrgStudents>>() {
            @Override
            public List<OrgStudents> doQuery(Collection<String> querySet) {
                SingleSqlBuilder<OrgStudents> builder = createSqlBuilder(queryProps);
                builder.eq("orgId", orgId);
                if (delStatus_enum != null) {
                    builder.eq("delStatus", delStatus_enum);
                }
                // No page is applied here, so each doQuery call returns every matching row for its
                // mobiles.
                builder.in("mobile", querySet);
                return queryList(builder);
            }
        });
    }

    @Override
    public OrgStudents getStudentByMobileAndOrgId(Long orgId, String mobile, String... queryProps) {
        // A null or non-positive orgId, or a blank mobile, fails with IllegalArgumentException
        // before any query is built.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile can not be empty!");
        SingleSqlBuilder<OrgStudents> builder = createSqlBuilder(queryProps);
        builder.eq("mobile", mobile);
        builder.eq("orgId", orgId);
        builder.desc("createTime");
        // Sorting newest first and limiting to one row means that when several rows in this
        // organization share the mobile, the latest created one is returned.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public OrgStudents getLastStudentByMobileOrParentMobile(Long orgId, String mobile, String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile can not be empty!");
        SingleSqlBuilder<OrgStudents> builder = createSqlBuilder(queryProps);
        // own mobile matches, or the parent mobile matches while the own mobile differs
        Expression expression =
                Expressions.or((Expressions.eq("mobile", mobile)),
                        Expressions.and(Expressions.ne("mobile", mobile), Expressions.eq("parentMobile", mobile)));
        // Example: for mobile "A", a row with mobile "A" matches, and a row with mobile "B" and
        // parentMobile "A" also matches; the newest such row in the organization is returned.
        builder.add(expression);
        builder.eq("orgId", orgId);
        builder.desc("createTime");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

}
