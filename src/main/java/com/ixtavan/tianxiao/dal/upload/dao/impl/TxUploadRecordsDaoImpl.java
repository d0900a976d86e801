/*
 * Lists an org's upload task rows through the JdbcTemplateDaoSupport builder for the
 * TxUploadRecords mapping, always filtering on orgId.
 */
package com.ixtavan.tianxiao.dal.upload.dao.impl;

import com.ixtavan.tianxiao.dal.upload.dao.TxUploadRecordsDao;
import com.ixtavan.tianxiao.dal.upload.po.TxUploadRecords;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class TxUploadRecordsDaoImpl extends JdbcTemplateDaoSupport<TxUploadRecords> implements TxUploadRecordsDao {

    /**
     * The org's upload tasks, newest first; each time bound, type and status filters only when given.
     */
    @Override
    public List<TxUploadRecords> listUploadTask(Long orgId, Date startTime, Date endTime, Integer type,
            Integer status) {
        SingleSqlBuilder<TxUploadRecords> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (startTime != null) {
            // Both bounds are inclusive (ge and le), so a task created exactly at the start or end
            // instant is listed; giving one bound alone leaves the other side open.
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        if (type != null) {
            // The type argument filters the uploadType property.
            builder.eq("uploadType", type);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        // Orders by id rather than createTime, so rows that share a create time still come back in
        // a fixed order.
        builder.desc("id");
        return queryList(builder);
    }
}
