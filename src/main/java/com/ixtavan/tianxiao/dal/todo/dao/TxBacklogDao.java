/*
 * Declares the backlog queries built on the generic CommonDao operations. They cover lookups by
 * remind window, by due-date group, by id, and by consulter or student within an org, plus per-org
 * counts of total, finished and expired items. They also cover a paged listing of an id set by end
 * time, moving a consulter's items onto a student, and listing the ids that are past a given time.
 * TxBacklogDaoImpl supplies the implementation.
 */
package com.ixtavan.tianxiao.dal.todo.dao;

import com.ixtavan.tianxiao.constant.OrderBy;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TxBacklogDao extends CommonDao<TxBacklog> {

    List<TxBacklog> getBacklogListByRemindTime(Date startTime, Date endTime);

    /**
     * groupType must be 0 to 3, picking today, the next seven days, later, or overdue by end time.
     */
    List<TxBacklog> getBacklogListByGroup(Long orgId, Integer txCascadeId, Integer groupType, PageDto page, String... queryProps);
    
    TxBacklog getBacklogByIdAndOrgId(Long id, Long orgId, String... queryProps); 

    List<TxBacklog> getBacklogByConsulterIdAndOrgId(Long consulterId, Long orgId, Boolean expired, String... queryProps);
    
    List<TxBacklog> getBacklogByStudentIdAndOrgId(Long studentId, Long orgId, Boolean expired, String... queryProps);

    List<Long> getExistOrgIds();

    Map<Long, Integer> getBacklogTotal(Date startTime, Date endTime, List<Long> TianxiaoOrgIds);

    Map<Long, Integer> getBacklogFinish(List<Long> TianxiaoOrgIds);

    Map<Long, Integer> getBacklogExpired(Date startDate,Date endDate, List<Long> TianxiaoOrgIds);

    List<TxBacklog> list(List<Long> idList, Integer pageNum, Integer pageSize, Date minEndTime, Date maxEndTime, OrderBy byEndTime);

    void consultConvertToStu(Long consultUserId, Long studentId);

    List<Long> listExpiredBacklogId(Long orgId, Date expiredTime);
}
