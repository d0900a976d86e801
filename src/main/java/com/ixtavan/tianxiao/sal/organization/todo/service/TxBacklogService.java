package com.ixtavan.tianxiao.sal.organization.todo.service;

import com.ixtavan.tianxiao.dal.org.po.OrgCrontabTaskLog;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.todo.constant.param.HomepageParamExpired;
import com.ixtavan.tianxiao.sal.organization.todo.constant.param.HomepageParamUnexpired;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BackLogHomePageDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BacklogDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.BacklogListResponseDto;
import com.ixtavan.tianxiao.sal.organization.todo.dto.SaveBacklogDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;

public interface TxBacklogService {

    /**
     * Declares the checked CloneNotSupportedException, so every caller must catch or rethrow it.
     */
    public Long saveOrUpdateBacklog(Long orgId, Long cascadeId, SaveBacklogDto saveBacklog)
            throws CloneNotSupportedException;

    public void delBacklog(Long orgId, Long cascadeId, Long backlogId);

    public BacklogListResponseDto getBacklogList(Long orgId, Long cascadeId, int groupType, PageDto pageDto);

    public void setBacklogStatus(Long orgId, Long cascadeId, Long backlogId, int finish);

    /**
     * Takes a start/end time window and an OrgCrontabTaskLog; isNew is a separate boolean
     * switch passed alongside them.
     */
    public void remind(Date startTime, Date endTime, OrgCrontabTaskLog taskLog, boolean isNew);

    /**
     * This is the only method in this interface that declares BussinessException.
     */
    public BacklogDto getBacklogDetail(Long orgId, Long cascadeId, Long backlogId) throws BussinessException;

    public void batchFinishExpired(Long orgId, Long cascadeId);

    public void batchDelExpired(Long orgId, Long cascadeId);

    /**
     * The expired section is paged by expiredListPageNum and expiredListPageSize, and both sections
     * are filtered by searchFinish and searchStatus; these are boxed Integers, so null can be passed.
     */
    public BackLogHomePageDto getBackLogHomePageDto(Long orgId, Long cascadeId, HomepageParamUnexpired paramUnexpired,
            HomepageParamExpired paramExpired, Integer expiredListPageNum, Integer expiredListPageSize, Integer searchFinish,
            Integer searchStatus);
}
