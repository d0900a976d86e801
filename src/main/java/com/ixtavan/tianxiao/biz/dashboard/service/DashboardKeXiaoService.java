/*
 * Declares the read side of the kexiao dashboard as statistics calls keyed by plain ids plus
 * paired list calls. Each paired call takes one parameter object, and the list call also takes a
 * PageDto while its total call takes the same object without one. The org-detail and
 * student-detail parameters extend DashboardKexiaoParamDto, so they carry a startDate and endDate
 * in epoch milliseconds.
 */
package com.ixtavan.tianxiao.biz.dashboard.service;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg.AllOrgListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg.AllOrgStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg.MainStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.classdetail.ClassDetailListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.classdetail.ClassDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailClassListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailKexiaoListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailStudentListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.AllOrgListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.ClassDetailListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.OrgDetailClassListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.OrgDetailKexiaoListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.OrgDetailStudentListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.StudentDetailListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.studentdetail.StudentDetailListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.studentdetail.StudentDetailStatisticsDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

/**
 * The kexiao dashboard (standard edition): kexiao and refund figures of a main org's campuses, of
 * one campus, one class and one student.
 */
public interface DashboardKeXiaoService {

    /**
     * Takes only the main org id, so unlike the list calls it has no date window or filter.
     */
    MainStatisticsDto getMainStatisticsDto(Long mainOrgId);

    AllOrgStatisticsDto getAllOrgStatisticsDto(Long mainOrgId);

    /**
     * Paged rows; getAllOrgListTotal takes the same param without a PageDto and returns a single
     * AllOrgListDto.
     */
    List<AllOrgListDto> listAllOrgListDto(AllOrgListParamDto param, PageDto pageDto);

    AllOrgListDto getAllOrgListTotal(AllOrgListParamDto param);

    /**
     * Keyed by campus id alone, with no date window.
     */
    OrgDetailStatisticsDto getOrgDetailStatisticsDto(Long orgId);

    List<OrgDetailClassListDto> listOrgDetailClassListDto(OrgDetailClassListParamDto param, PageDto pageDto);

    OrgDetailClassListDto getOrgDetailClassListTotal(OrgDetailClassListParamDto param);

    /**
     * The param carries orgId, a keyword and the inherited date window; its conditionQuery() is
     * true only for a non-blank keyword, so a null, empty or all-space keyword means no filter.
     */
    List<OrgDetailStudentListDto> listOrgDetailStudentListDto(OrgDetailStudentListParamDto param, PageDto pageDto);

    OrgDetailStudentListDto getOrgDetailStudentListTotal(OrgDetailStudentListParamDto param);

    /**
     * Same shape as the student list: orgId, keyword with conditionQuery(), and the date window.
     */
    List<OrgDetailKexiaoListDto> listOrgDetailKexiaoListDto(OrgDetailKexiaoListParamDto param, PageDto pageDto);

    OrgDetailKexiaoListDto getOrgDetailKexiaoListTotal(OrgDetailKexiaoListParamDto param);

    /**
     * Takes both the campus id and the class id.
     */
    ClassDetailStatisticsDto getClassDetailStatisticsDto(Long orgId, Long classId);

    List<ClassDetailListDto> listClassDetailListDto(ClassDetailListParamDto param, PageDto pageDto);

    ClassDetailListDto getClassDetailListTotal(ClassDetailListParamDto param);

    /**
     * The second argument is the student's user id, the same studentUserId that
     * StudentDetailListParamDto carries for the list.
     */
    StudentDetailStatisticsDto getStudentDetailStatisticsDto(Long orgId, Long studentUserId);

    /**
     * StudentDetailListParamDto has a keyword but no conditionQuery() helper, unlike the
     * org-detail params.
     */
    List<StudentDetailListDto> listStudentDetailListDto(StudentDetailListParamDto param, PageDto pageDto);

    StudentDetailListDto getStudentDetailListTotal(StudentDetailListParamDto param);
}
