/*
 * Lists and deletes a student's guardians within one org. The list maps each stored relation row
 * onto a GuardianDto. Deletion first loads the row to check that it belongs to the caller's org,
 * then deletes it by id.
 */
package com.ixtavan.tianxiao.biz.student.service.impl;

import com.ixtavan.tianxiao.biz.student.dto.GuardianDto;
import com.ixtavan.tianxiao.biz.student.service.OrgStudentGuardianRelevanceService;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentGuardianRelevanceDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentGuardianRelevance;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A student's guardians (org_student_guardian_relevance), within one org.
 */
@Service
public class OrgStudentGuardianRelevanceServiceImpl implements OrgStudentGuardianRelevanceService {

    @Autowired
    private OrgStudentGuardianRelevanceDao orgStudentGuardianRelevanceDao;

    @Override
    public List<GuardianDto> getGuardiansByStudentId(Long studentId, Long orgId) {
        List<GuardianDto> list = new ArrayList<>();
        // The DAO takes orgId first and then studentId; each row's like-named properties are
        // copied, so fields that GuardianDto lacks are dropped.
        for (OrgStudentGuardianRelevance po : orgStudentGuardianRelevanceDao.listByStudentId(orgId, studentId)) {
            GuardianDto dto = new GuardianDto();
            BeanUtils.copyProperties(po, dto);
            list.add(dto);
        }
        return list;
    }

    /**
     * Deletes the guardian and gives back the deleted row; a guardian of another org counts as absent.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrgStudentGuardianRelevance delGuardianById(Long guardianId, Long orgId) {
        OrgStudentGuardianRelevance po = orgStudentGuardianRelevanceDao.getById(guardianId);
        // Compares primitive values so that equal Longs match; a null orgId is rejected before
        // unboxing. For example, a row of org 7 asked for with orgId 8 throws the same not-found
        // error as a missing row.
        if (po == null || orgId == null || po.getOrgId().longValue() != orgId.longValue()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "监护人不存在");
        }
        orgStudentGuardianRelevanceDao.delById(guardianId);
        // The row loaded before deletion, so the caller still sees what was removed.
        return po;
    }
}
