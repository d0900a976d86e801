/*
 * Declares the V1 dashboard calls. A teacher search comes first, then teacher list, teacher detail
 * and class detail views, each pairing a statistics call with a paged list over one parameter
 * object, and an Excel export of the teacher list.
 */
package com.ixtavan.tianxiao.biz.dashboard.service;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.classdetail.ClassDetailListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.classdetail.ClassDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.ClassDetailParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.TeacherDetailParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.TeacherListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param.TeacherSearchParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherdetail.TeacherDetailListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherdetail.TeacherDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist.TeacherListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist.TeacherListStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist.TeacherSearchDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.io.OutputStream;
import java.util.List;

/**
 * The kexiao dashboard, V1 (premium) edition: teachers' kexiao and sign-in figures, their classes
 * and students, with an Excel download.
 */
public interface DashboardKeXiaoV1Service {

    /**
     * TeacherSearchParamDto does not extend DashboardKexiaoParamDto, so the search has no date
     * window; size is its own field.
     */
    List<TeacherSearchDto> teacherSearch(TeacherSearchParamDto param);

    /**
     * The param carries orgId, selectedOrgId, an optional teacherId or teacherName, and the
     * inherited date window.
     */
    TeacherListStatisticsDto getTeacherListStatisticsDto(TeacherListParamDto param);

    List<TeacherListDto> listTeacherListDto(TeacherListParamDto param, PageDto pageDto);

    TeacherDetailStatisticsDto getTeacherDetailStatisticsDto(TeacherDetailParamDto param);

    List<TeacherDetailListDto> listTeacherDetailListDto(TeacherDetailParamDto param, PageDto pageDto);

    /**
     * The same ClassDetailParamDto, which holds classId, teacherId and the window, serves this
     * call and listCLassDetailListDto.
     */
    ClassDetailStatisticsDto getClassDetailStatisticsDto(ClassDetailParamDto param);

    List<ClassDetailListDto> listCLassDetailListDto(ClassDetailParamDto param, PageDto pageDto);

    /**
     * Takes the teacher-list param without a PageDto and writes the workbook to the caller's
     * stream.
     */
    void downloadExcel(TeacherListParamDto param, OutputStream os);
}
