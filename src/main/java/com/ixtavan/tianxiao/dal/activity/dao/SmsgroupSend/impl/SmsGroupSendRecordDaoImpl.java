package com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend.impl;

import com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend.SmsGroupSendRecordDao;
import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsGroupSendRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Group SMS records (yunying.tx_sms_group_send_record), always within one org. The methods take their
 * arguments in the order their callers pass them: (orgId, lastRecordId, page, sorts) and (recordId, orgId).
 */
@Repository
public class SmsGroupSendRecordDaoImpl extends JdbcTemplateDaoSupport<SmsGroupSendRecord>
        implements SmsGroupSendRecordDao {

    /**
     * The org's records, descending by sorts (by id when none); a lastRecordId other than null or 0 keeps
     * only older records.
     */
    @Override
    public List<SmsGroupSendRecord> listAllSmsGroupRecords(Long orgId, Long lastRecordId, PageDto page,
            String... sorts) {
        SingleSqlBuilder<SmsGroupSendRecord> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (lastRecordId != null && lastRecordId != 0) {
            builder.lt("id", lastRecordId);
        }
        if (sorts != null && sorts.length > 0) {
            builder.desc(sorts);
        } else {
            builder.desc("id");
        }
        builder.setPage(page);
        return queryList(builder);
    }

    @Override
    public SmsGroupSendRecord searchRecordWithOrgId(Long recordId, Long orgId) {
        SingleSqlBuilder<SmsGroupSendRecord> builder = createSqlBuilder();
        builder.eq("id", recordId);
        builder.eq("orgId", orgId);
        return uniqueResult(builder);
    }

    @Override
    public List<SmsGroupSendRecord> searchRecordsWithOrgId(Long orgId, Collection<Long> recordIds) {
        SingleSqlBuilder<SmsGroupSendRecord> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("id", recordIds);
        return queryList(builder);
    }
}
