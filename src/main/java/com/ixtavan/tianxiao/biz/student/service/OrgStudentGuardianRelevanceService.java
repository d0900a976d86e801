/*
 * Service contract for listing a student's guardians and removing a guardian, with each call
 * scoped by an organization id.
 */
package com.ixtavan.tianxiao.biz.student.service;

import com.ixtavan.tianxiao.biz.student.dto.GuardianDto;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentGuardianRelevance;

import java.util.List;

public interface OrgStudentGuardianRelevanceService {

    List<GuardianDto> getGuardiansByStudentId(Long studentId, Long orgId);

    /**
     * Returns the relevance entity rather than a GuardianDto, unlike the lookup above.
     */
    OrgStudentGuardianRelevance delGuardianById(Long guardianId, Long orgId);

}
