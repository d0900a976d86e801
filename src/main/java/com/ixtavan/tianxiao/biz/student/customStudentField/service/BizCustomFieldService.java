/*
 * Declares the organization-scoped student contract. Reads return an OrgStudentResponse, while
 * writes take an OrgStudentInfo. getOrgStudentInfoWithCallback lets the caller pass a
 * SetInfoCallback that fills the StudentInfoDto part of the response. Balance lookups go through
 * their own request and response DTOs.
 */
package com.ixtavan.tianxiao.biz.student.customStudentField.service;

import com.ixtavan.tianxiao.biz.student.dto.SetInfoCallback;
import com.ixtavan.tianxiao.biz.student.dto.response.OrgStudentInfo;
import com.ixtavan.tianxiao.biz.student.dto.response.OrgStudentResponse;
import com.ixtavan.tianxiao.biz.student.dto.response.SimpleFieldDto;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.sal.signup.dto.request.StudentBalanceRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.StudentBalanceResponseDto;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Student profile and custom-field operations for one organization, keyed by orgId.
 */
public interface BizCustomFieldService {
    /**
     * The declared return type is Object, so callers must cast the result to whatever the
     * implementation returns.
     */
    Object listCustomFields(Long orgId, Integer usage);

    /**
     * Options come back grouped under the id of the field they belong to.
     */
    Map<Long, List<TXCustomOption>> getOptions(Collection<Long> fieldIds);

    OrgStudentResponse getOrgStudentInfo(Long orgId ,Integer cascadeId ,Long studentId, Integer type);

    Long saveOrgStudentInfo2(OrgStudentInfo orgStudentInfo, Long orgId, Integer cascadeId);

    Long saveOrgStudentInfo(OrgStudentInfo orgStudentInfo, Long orgId, Integer cascadeId);

    /**
     * Unlike the two save methods, the update takes no cascadeId and returns nothing.
     */
    void updateOrgStudentInfo(OrgStudentInfo orgStudentInfo, Long orgId);

    /**
     * The callback fills the StudentInfoDto. DefaultSetInfoCallback reads orgId, studentId,
     * cascadeId and applicationType from its params map.
     */
    OrgStudentResponse getOrgStudentInfoWithCallback(Long orgId, Integer cascadeId, Long studentId, Integer roleType, boolean isIncludeBalance, SetInfoCallback<StudentInfoDto> callback);

    /**
     * Takes the same four arguments as getOrgStudentInfoForKeXiao, and neither takes a callback or
     * a balance flag.
     */
    OrgStudentResponse getOrgStudentBase1Info(Long orgId, Integer cascadeId, Long studentId, Integer roleType);
    
    OrgStudentResponse getOrgStudentInfoForKeXiao(Long orgId, Integer cascadeId, Long studentId, Integer roleType);

    StudentBalanceResponseDto findStudentBalanceInfo(StudentBalanceRequestDto requestDto);

    /**
     * Returns nothing, so any result meant for the caller must be written into the given response
     * object.
     */
    void fillStatistics(Long orgId, Long userId, OrgStudentResponse orgStudentInfo);

    List<SimpleFieldDto> getDateList(Long orgId);

}
