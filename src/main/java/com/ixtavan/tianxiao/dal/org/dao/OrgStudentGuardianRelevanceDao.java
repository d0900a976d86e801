/*
 * Declares lookups for rows linking students to guardians, by a set of organisations plus a mobile
 * number, or by organisation and student.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgStudentGuardianRelevance;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;

public interface OrgStudentGuardianRelevanceDao extends CommonDao<OrgStudentGuardianRelevance> {
    
    Collection<OrgStudentGuardianRelevance> listByOrgIdsAndMobile(Collection<Long> orgIds, String mobile);
    
    Collection<OrgStudentGuardianRelevance> listByStudentId(Long orgId, Long studentId);
    
    /**
     * Returns only the number of matching links, without loading the rows.
     */
    int countByStudentId(Long orgId, Long studentId);
}
