/*
 * Declares a lookup of homework notice records by homework ids, receiver ids, status and client
 * types, on top of CommonDao persistence for NoticeRecord.
 */
package com.ixtavan.tianxiao.assignment.dal.system.dao;

import com.ixtavan.tianxiao.assignment.dal.system.po.NoticeRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface NoticeRecordDao extends CommonDao<NoticeRecord> {

    /**
     * 根据homeworkId、recieverId、状态和客户端类型查询作业通知记录
     * 
     * @param clientId
     * @param homeworkId
     * @param recieverId
     * @param status
     * @param clientType
     * @return
     */
    List<NoticeRecord> getbyHomeworkIdAndRecieverId(Long clientId, Collection<Long> homeworkId, Collection<Long> recieverId, Integer status,Collection<Integer> clientType);
}
