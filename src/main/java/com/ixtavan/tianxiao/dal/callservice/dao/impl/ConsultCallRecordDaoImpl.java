/*
 * Looks up calls with a student or clue and totals call seconds for orgs. Each method builds one
 * fresh query on the shared SQL builder and runs it through the support base. The methods share no
 * state, and getCallTimeByOrgId reuses the filtered total with every filter off.
 */
package com.ixtavan.tianxiao.dal.callservice.dao.impl;

import com.ixtavan.tianxiao.dal.callservice.dao.ConsultCallRecordDao;
import com.ixtavan.tianxiao.dal.callservice.po.ConsultCallRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ConsultCallRecordDaoImpl extends JdbcTemplateDaoSupport<ConsultCallRecord> implements ConsultCallRecordDao {

    public ConsultCallRecordDaoImpl() {
        super(ConsultCallRecord.class);
    }

    /**
     * The org's calls with the student or with the clue (whichever ids are positive), newest first;
     * empty when neither is.
     */
    @Override
    public List<ConsultCallRecord> listBy(Long orgId, Long studentId, Long consultUserId) {
        // A null or non-positive id adds no condition: studentId 0 with consultUserId 7 filters on
        // clue 7 alone.
        Expression byStudent = studentId != null && studentId > 0 ? Expressions.eq("studentId", studentId) : null;
        Expression byClue = consultUserId != null && consultUserId > 0 ? Expressions.eq("consultUserId", consultUserId) : null;
        // When neither id is usable, no query runs at all; the method does not fall back to an
        // org-wide list.
        if (byStudent == null && byClue == null) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<ConsultCallRecord> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // With both ids, a record tied to either the student or the clue qualifies.
        if (byStudent != null && byClue != null) {
            builder.or(byStudent, byClue);
        } else {
            // Exactly one expression is non-null here, and it is added as a plain condition.
            builder.add(byStudent != null ? byStudent : byClue);
        }
        // Newest first; the id orders records created in the same instant.
        builder.desc("createTime", "id");
        return queryList(builder);
    }

    /** The latest call of the org with the clue, or null. */
    @Override
    public ConsultCallRecord get(Integer orgId, Long consultUserId) {
        SingleSqlBuilder<ConsultCallRecord> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("consultUserId", consultUserId);
        builder.desc("createTime", "id");
        // After the newest-first sort, keeping one row gives uniqueResult the latest call.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<ConsultCallRecord> page(PageDto pageDto) {
        SingleSqlBuilder<ConsultCallRecord> builder = createSqlBuilder();
        // Sorting by id keeps page boundaries fixed between calls.
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /** Total call seconds of the orgs. */
    @Override
    public Integer getCallTimeByOrgId(List<Long> orgIds) {
        return getCallTimeByOrgIdAndType(orgIds, null, null, null);
    }

    /**
     * Total call seconds of the orgs, of the call status when given, created in [startTime, endTime]
     * when given; 0 when none.
     */
    @Override
    public Integer getCallTimeByOrgIdAndType(List<Long> orgIds, Integer callStatus, Date startTime, Date endTime) {
        SingleSqlBuilder<ConsultCallRecord> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        if (callStatus != null) {
            builder.eq("callStatus", callStatus);
        }
        // Both bounds are inclusive, since they use ge and le.
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        builder.sum("duringTime", "total");
        // SQL SUM over no matching rows gives null, which is turned into 0.
        Integer total = queryForObject(builder, Integer.class);
        return total == null ? 0 : total;
    }
}
