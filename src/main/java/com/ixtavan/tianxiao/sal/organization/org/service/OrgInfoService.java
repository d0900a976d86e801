/*
 * Declares reads of org info as simple DTOs, persistence objects, maps or single fields, plus an
 * update and a lookup of sign-in status.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfomationDto;

import java.util.List;
import java.util.Map;

public interface OrgInfoService {
    /**
     * Declares both BussinessException and the broader Exception, so callers must catch or rethrow
     * Exception.
     */
    OrgInfoSimpleDto getOrgInfo(Long orgId) throws BussinessException,Exception;
    
    OrgInfoSimpleDto getMOrgInfo(Long orgId);
    
    /**
     * Takes a Long org id and an Integer status, while findSigninStatus takes an Integer org id.
     */
    boolean updateTeacherSigninStatus(Long orgId,Integer status);

    Integer findSigninStatus(Integer orgId);

    /**
     * Results are keyed by Integer org id.
     */
    Map<Integer, OrgInfo> getOrgInfoMap(List<Integer> orgIds);


    /**
     * 获取机构LOGO
     *
     * @param orgId
     * @return
     */
    String getLogo(int orgId);

    /**
     * 通过机构id获取机构信息
     *
     * @param orgId
     * @return
     */
    OrgInfo getOrgInfoByOrgId(Integer orgId);

    OrgInfomationDto getOrgInfoForRefresh(Integer orgId, Integer courseId, String extension, String deploy);

    boolean isOptimal(Long orgId);

}
