/*
 * Declares per-organization operations on custom consult sources: adding, renaming, physically
 * deleting, pausing and ordering them, listing a selection by scope and pause flag, and turning a
 * source id into display text.
 */
package com.ixtavan.tianxiao.biz.consult.user.service;

import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;

import java.util.List;

public interface ConsultCustomSourceService {

    ConsultCustomSourceDto add(Long orgId,String label);

    /**物理删除*/
    void del(Long orgId,Long id);

    ConsultCustomSourceDto edit(Long orgId,Long id,String label);

    ConsultCustomSourceDto pause(Long orgId,Long id,Integer isPaused);

    void sort(Long orgId,String sort);

    List<ConsultCustomSourceDto> selection(Long orgId,Integer scope,Integer isPaused);
    
    String getConsultSourceStr(Long id);

}
