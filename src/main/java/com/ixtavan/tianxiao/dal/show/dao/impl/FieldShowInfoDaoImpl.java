package com.ixtavan.tianxiao.dal.show.dao.impl;

import com.ixtavan.tianxiao.dal.show.dao.FieldShowInfoDao;
import com.ixtavan.tianxiao.dal.show.po.FieldShowInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * How the fields of an org's list of one show type are shown, in display order (sort, then id).
 */
@Repository
public class FieldShowInfoDaoImpl extends JdbcTemplateDaoSupport<FieldShowInfo> implements FieldShowInfoDao {

    public FieldShowInfoDaoImpl() {
        super(FieldShowInfo.class);
    }

    private SingleSqlBuilder<FieldShowInfo> org(Long orgId, int showType, String... fields) {
        SingleSqlBuilder<FieldShowInfo> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.eq("showType", showType);
        return builder;
    }

    private int count(SingleSqlBuilder<FieldShowInfo> builder) {
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }

    /** The org's rows of the show status, of the fields when fieldIds is not empty. */
    @Override
    public List<FieldShowInfo> getOrgFieldShow(Long orgId, int showType, int showStatus, Collection<Integer> fieldIds) {
        SingleSqlBuilder<FieldShowInfo> builder = org(orgId, showType);
        builder.eq("showStatus", showStatus);
        if (fieldIds != null && !fieldIds.isEmpty()) {
            builder.in("fieldId", fieldIds);
        }
        builder.asc("sort", "id");
        return queryList(builder);
    }

    /** Whether the org has rows of the lock type. */
    @Override
    public boolean hasInit(Long orgId, int showType, int lockType) {
        SingleSqlBuilder<FieldShowInfo> builder = org(orgId, showType);
        builder.eq("lockType", lockType);
        return count(builder) > 0;
    }

    /** Whether none of the org's rows changed after startTime. */
    @Override
    public boolean consistencyCheck(Long orgId, int showType, Date startTime) {
        SingleSqlBuilder<FieldShowInfo> builder = org(orgId, showType);
        builder.gt("updateTime", startTime);
        return count(builder) == 0;
    }

    /** The time (ms) of the org's last change of a locked row, or null. */
    @Override
    public Long getLastLockInfo(Long orgId, int showType) {
        SingleSqlBuilder<FieldShowInfo> builder = org(orgId, showType);
        builder.gt("lockType", 0);
        builder.max("updateTime", "lastTime");
        Date last = queryForObject(builder, Date.class);
        return last == null ? null : last.getTime();
    }

    /** The org's row of the custom field, or null. */
    @Override
    public FieldShowInfo getByCustomId(Long orgId, int showType, Long customId, String... fields) {
        SingleSqlBuilder<FieldShowInfo> builder = org(orgId, showType, fields);
        builder.eq("customId", customId);
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** The first row of the custom field after the row id, or null. */
    @Override
    public FieldShowInfo getShowBehind(Long id, int showType, Long customId, String... fields) {
        SingleSqlBuilder<FieldShowInfo> builder = createSqlBuilder(fields);
        builder.gt("id", id);
        builder.eq("showType", showType);
        builder.eq("customId", customId);
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
