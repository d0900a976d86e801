package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StudentCenterInfoDto;
import com.ixtavan.tianxiao.biz.erp.service.PersonalCenterService;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.organization.dto.OrgSelectionDto;
import com.ixtavan.tianxiao.sal.teacher.api.TeacherService;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeacherResponseDto;
import com.ixtavan.tianxiao.util.CourseSmsTokenUtil;
import com.ixtavan.tianxiao.util.CourseSmsTokenUtil.SmsToken;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Fills the student and teacher centre headers from the token of the link the person came by (a
 * CourseSmsTokenUtil token: the org, and the studentId or teacherId param).
 */
@Service
public class PersonalCenterServiceImpl implements PersonalCenterService {

    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private TeacherService teacherService;

    /**
     * The org of the token, the student's name when unset, and every org the same user is a
     * student of (to switch between them). An unknown student leaves the list empty.
     */
    @Override
    public void fillStudentCenterInfoDto(StudentCenterInfoDto dto, String token) throws Exception {
        SmsToken smsToken = CourseSmsTokenUtil.decodeToken(token);
        dto.setOrgId(smsToken.getOrgId());
        List<OrgSelectionDto> orgs = Lists.newArrayList();
        Object studentId = smsToken.getParams().get("studentId");
        OrgStudent student = studentId == null ? null : orgStudentDao.getById(Long.valueOf(studentId.toString()));
        if (student != null) {
            if (dto.getName() == null) {
                dto.setName(student.getName());
            }
            for (OrgStudent ofUser : orgStudentDao.getStudentByUserId(student.getUserId(), 0)) {
                OrgInfo orgInfo = orgInfoDao.getOrgInfo(ofUser.getOrgId().intValue());
                OrgSelectionDto org = new OrgSelectionDto();
                org.setOrgId(ofUser.getOrgId());
                org.setOrgName(orgInfo == null ? null : orgInfo.getShowName());
                orgs.add(org);
            }
        }
        dto.setOrgList(orgs);
    }

    /** The teacher (teacherId param, a user id) of the token's org: id, name, mobile and avatar. */
    @Override
    public void fillTeacherCenterInfoDto(TeacherResponseDto dto, String token) throws Exception {
        SmsToken smsToken = CourseSmsTokenUtil.decodeToken(token);
        Object teacherId = smsToken.getParams().get("teacherId");
        if (teacherId == null || smsToken.getOrgId() == null) {
            return;
        }
        Long id = Long.valueOf(teacherId.toString());
        OrgTeacherResponseDto teacher = teacherService.getOrgTeacherMap(smsToken.getOrgId(), Collections.singletonList(id)).get(id);
        if (teacher != null) {
            dto.setTeacherId(teacher.getTeacherId());
            dto.setTeacherName(teacher.getTeacherName());
            dto.setMobile(teacher.getMobile());
            dto.setAvatar(teacher.getAvatar());
        }
    }
}
