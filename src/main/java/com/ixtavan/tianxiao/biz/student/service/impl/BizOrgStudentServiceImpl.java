/*
 * Student-level operations passed straight to sal.student: single and batch deletion, clearing a
 * WeChat openId, and current and history class lists. The deleting methods run in a transaction
 * that rolls back on any exception, so a failure partway through a batch also rolls back the
 * deletes already done in that call, as far as they take part in the transaction.
 */
package com.ixtavan.tianxiao.biz.student.service.impl;

import com.ixtavan.tianxiao.biz.student.service.BizOrgStudentService;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentCourseInfoReponseDto;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Student removal, WeChat unbinding and a student's classes, on sal.student's services.
 */
@Service
public class BizOrgStudentServiceImpl implements BizOrgStudentService {

    @Autowired
    private OrgStudentService orgStudentService;
    @Autowired
    private OrgStudentCourseService orgStudentCourseService;
    @Autowired
    private OrgStudentDao orgStudentDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delStudent(StudentCommenRequestDto dto, Long orgId) {
        orgStudentService.delStudent(dto, orgId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchDelStudent(Long orgId, Set<Long> studentIds) {
        // Each id gets a fresh request carrying only the studentId; an empty set deletes nothing,
        // and a null set throws NullPointerException.
        for (Long studentId : studentIds) {
            StudentCommenRequestDto dto = new StudentCommenRequestDto();
            dto.setStudentId(studentId);
            orgStudentService.delStudent(dto, orgId);
        }
    }

    /** Clears the openId from every student bound to it (org_students.weixin). */
    @Override
    public void unbindWechat(String openId) {
        orgStudentDao.unbindStudentWechat(openId);
    }

    @Override
    public List<StudentCourseInfoReponseDto> getStudentCurrentClass(Long orgId, StudentCommenRequestDto dto) {
        // Both class lists are the course service's results, passed on unchanged.
        return orgStudentCourseService.getCurrentStudnetCourseInfos(dto, orgId);
    }

    @Override
    public List<StudentCourseInfoReponseDto> getStudentHistoryClass(Long orgId, StudentCommenRequestDto dto) {
        return orgStudentCourseService.getHistoryStudnetCourseInfos(dto, orgId);
    }
}
