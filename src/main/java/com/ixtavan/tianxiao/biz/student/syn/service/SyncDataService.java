package com.ixtavan.tianxiao.biz.student.syn.service;

import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface SyncDataService {

    /**
     * This overload takes Integer org ids, while the single-org overload below takes a Long.
     */
    public void sync(List<Integer> orgIds);

    public int sync(Long orgId, PageDto page);
    
    public int syncDeleteOrder(PageDto page);
    
    public void syncMultiClass();
    
    public void syncCancelLesson();
    
    public void syncMixArrange();
    
    public List<OrgStudentLesson> reviseDeleteOrder(Long startId, Long endId);
    
    public List<OrgStudentLesson> reviseMixArrange(Long orgId);
}
