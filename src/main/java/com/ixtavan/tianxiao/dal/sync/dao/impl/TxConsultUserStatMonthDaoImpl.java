/*
 * Queries the tx_consult_user_stat_month rows of one org. Every query starts from period, which
 * adds the org filter and the optional create-time bounds, and then adds its own filters. The
 * count methods finish through count, and the row lookups sort by descending id. count turns the
 * builder it receives into a count query.
 */
package com.ixtavan.tianxiao.dal.sync.dao.impl;

import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.dal.sync.dao.TxConsultUserStatMonthDao;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultUserStatMonth;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Monthly enrollment stages; a row belongs to the month of its create time, periods are [start, end).
 */
@Repository
public class TxConsultUserStatMonthDaoImpl extends JdbcTemplateDaoSupport<TxConsultUserStatMonth>
        implements TxConsultUserStatMonthDao {

    public TxConsultUserStatMonthDaoImpl() {
        super(TxConsultUserStatMonth.class);
    }

    /**
     * A null startTime or endTime leaves that side open; with both null only the org filter
     * remains, which is how countByOrgConsultStatus uses it.
     */
    private SingleSqlBuilder<TxConsultUserStatMonth> period(Long orgId, Date startTime, Date endTime) {
        SingleSqlBuilder<TxConsultUserStatMonth> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.lt("createTime", endTime);
        }
        return builder;
    }

    /**
     * A null result is reported as 0, since the value is unboxed to int.
     */
    private int count(SingleSqlBuilder<TxConsultUserStatMonth> builder) {
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }

    /** Rows of the period that reached sign-up (yesSignUp 1) or not (else). */
    @Override
    public int countEnrolls(Long orgId, int yesSignUp, Date startTime, Date endTime) {
        SingleSqlBuilder<TxConsultUserStatMonth> builder = period(orgId, startTime, endTime);
        // Any value other than 1, including 0 or 2, selects the rows whose status is not BAOMING.
        if (yesSignUp == 1) {
            builder.eq("status", EncrollmentTypeEnum.BAOMING.getValue());
        } else {
            builder.ne("status", EncrollmentTypeEnum.BAOMING.getValue());
        }
        return count(builder);
    }

    /** The org's rows of the stage and source. */
    @Override
    public int countByOrgConsultStatus(Long orgId, int status, int sourceType) {
        SingleSqlBuilder<TxConsultUserStatMonth> builder = period(orgId, null, null);
        builder.eq("status", status);
        builder.eq("sourceType", sourceType);
        return count(builder);
    }

    /**
     * Counts every row of the org within the create-time bounds, whatever its status or source.
     */
    @Override
    public int countByTime(long orgId, Date startTime, Date endTime) {
        return count(period(orgId, startTime, endTime));
    }

    /**
     * The period's row of the clue and user (0 for none) in the org, of the source type unless type
     * is null or 0; the newest when several.
     */
    @Override
    public TxConsultUserStatMonth getTxConsultStatByQuery(long orgId, long consultUserId, long userId, Integer type,
            Date startTime, Date endTime) {
        SingleSqlBuilder<TxConsultUserStatMonth> builder = period(orgId, startTime, endTime);
        builder.eq("consultUserId", consultUserId);
        builder.eq("userId", userId);
        // A stored source type of 0 therefore cannot be selected on its own.
        if (type != null && type != 0) {
            builder.eq("sourceType", type);
        }
        builder.desc("id");
        // Limiting to one row after the descending id sort makes uniqueResult get only the newest
        // match.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Rows of the org in the given stage and date bounds, highest id first, cut to the page that
     * pageDto describes.
     */
    @Override
    public List<TxConsultUserStatMonth> getPageTxConsultUserStatMonthByStatus(Long orgId, int status, Date startDate,
            Date endDate, PageDto pageDto) {
        SingleSqlBuilder<TxConsultUserStatMonth> builder = period(orgId, startDate, endDate);
        builder.eq("status", status);
        builder.desc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }
}
