/*
 * Declares lookups of an organization's teachers that return OrgTeacherResponseDto: a paged list,
 * one teacher's detail, and a list or a Long-keyed map for a given id collection.
 */
package com.ixtavan.tianxiao.sal.teacher.api;

import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeacherResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TeacherService {
    public List<OrgTeacherResponseDto> getOrgTeacherList(Long orgId,PageDto pageDto);

    public OrgTeacherResponseDto getOrgTeacherDetail(Long orgId,Long teacherId);
    
    public List<OrgTeacherResponseDto> getOrgTeacherList(Long orgId,Collection<Long> teacherIds);
    
    public Map<Long,OrgTeacherResponseDto> getOrgTeacherMap(Long orgId,Collection<Long> teacherIds);
}
