/*
 * Reads group-send SMS records scoped to an organisation, either by a single id, by a collection
 * of ids, or as a page.
 */
package com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend;

import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsGroupSendRecord;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface SmsGroupSendRecordDao extends CommonDao<SmsGroupSendRecord> {

    /**
     * sorts is varargs, so callers can pass no sort keys or several.
     */
    List<SmsGroupSendRecord> listAllSmsGroupRecords(Long orgId, Long lastRecordId, PageDto page, String... sorts);

    SmsGroupSendRecord searchRecordWithOrgId(Long recordId, Long orgId);

    List<SmsGroupSendRecord> searchRecordsWithOrgId(Long orgId, Collection<Long> recordIds);
}
