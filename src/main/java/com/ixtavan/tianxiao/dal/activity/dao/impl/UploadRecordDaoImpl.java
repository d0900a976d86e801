/*
 * Stores upload records and reads back the newest record of a uid with a one-row builder query.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.UploadRecordDao;
import com.ixtavan.tianxiao.dal.activity.po.UploadRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class UploadRecordDaoImpl extends JdbcTemplateDaoSupport<UploadRecord> implements UploadRecordDao {

    @Override
    public void insertUploadRecord(UploadRecord uploadRecord) {
        save(uploadRecord);
    }

    /** The latest record of the uid, or null. */
    @Override
    public UploadRecord selectUploadRecordByUid(String uid) {
        SingleSqlBuilder<UploadRecord> builder = createSqlBuilder();
        builder.eq("uid", uid);
        // Ordering by id descending and capping at one row gives uniqueResult a single row, even
        // when the uid has several records.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
