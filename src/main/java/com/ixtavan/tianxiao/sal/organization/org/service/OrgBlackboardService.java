/*
 * Declares a paged list lookup and a single-item lookup of blackboard response DTOs, both scoped
 * by org id.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.org.dto.OrgBlackboardResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface OrgBlackboardService {
    List<OrgBlackboardResponseDto> getOrgBlackboardList(Long orgId, PageDto pd);
    
    OrgBlackboardResponseDto getOrgBlackboardDetail(Long orgId, Long borgBlackboard);
}
