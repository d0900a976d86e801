/*
 * Queries notice records through the inherited SQL builder and returns every matching row that is
 * not marked deleted.
 */
package com.ixtavan.tianxiao.assignment.dal.system.dao.impl;

import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.dal.system.dao.NoticeRecordDao;
import com.ixtavan.tianxiao.assignment.dal.system.po.NoticeRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class NoticeRecordDaoImpl extends JdbcTemplateDaoSupport<NoticeRecord> implements NoticeRecordDao {

    /**
     * Adds in-list conditions for receivers, homework and client types, and equality conditions on
     * status and the normal delete flag, then returns all matching rows as a list.
     */
    @Override
    public List<NoticeRecord> getbyHomeworkIdAndRecieverId(Long clientId, Collection<Long> homeworkId, Collection<Long> recieverId, Integer status, Collection<Integer> clientType) {
        SingleSqlBuilder<NoticeRecord> builder = this.createSqlBuilder();
        builder.in("recieverId", recieverId);
        builder.in("homeworkId", homeworkId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.in("clientType", clientType);
        builder.eq("status", status);
        return this.queryList(builder);
    }

}
