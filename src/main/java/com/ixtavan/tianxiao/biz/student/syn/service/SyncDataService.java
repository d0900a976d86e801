package com.ixtavan.tianxiao.biz.student.syn.service;

import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface SyncDataService {

    /**
     * This overload takes Integer org numbers, while the single-org overload below takes a Long org id.
     */
    public void sync(List<Integer> orgNumbers);

    public int sync(Long orgId, PageDto page);
    
    public int syncDeleteOrder(PageDto page);
    
    public void syncMultiClass();
    
    public void syncCancelLesson();
    
    public void syncMixArrange();
    
    public List<OrgStudentLesson> reviseDeleteOrder(Long orgId, Long userId);
    
    public List<OrgStudentLesson> reviseMixArrange(Long orgId);
}
