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
    public Long saveOrUpdateBacklog(Long orgId, Long userId, SaveBacklogDto saveBacklog)
            throws CloneNotSupportedException;

    public void delBacklog(Long orgId, Long userId, Long backlogId);

    public BacklogListResponseDto getBacklogList(Long orgId, Long userId, int listType, PageDto pageDto);

    public void setBacklogStatus(Long orgId, Long userId, Long backlogId, int status);

    /**
     * Takes a start/end time window and an OrgCrontabTaskLog; doAction is a separate boolean
     * switch passed alongside them.
     */
    public void remind(Date startTime, Date endTime, OrgCrontabTaskLog log, boolean doAction);

    /**
     * This is the only method in this interface that declares BussinessException.
     */
    public BacklogDto getBacklogDetail(Long orgId, Long userId, Long backlogId) throws BussinessException;

    public void batchFinishExpired(Long orgId, Long userId);

    public void batchDelExpired(Long orgId, Long userId);

    /**
     * Unexpired and expired sections take separate limits and offsets, so each can be paged on its
     * own; these are boxed Integers, so null can be passed.
     */
    public BackLogHomePageDto getBackLogHomePageDto(Long orgId, Long userId, HomepageParamUnexpired paramUnexpired,
            HomepageParamExpired paramExpired, Integer unexpiredlimit, Integer expiredLimit, Integer unexpiredOffset,
            Integer expiredOffset);
}
