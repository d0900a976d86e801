package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.org.dto.OrgBaseInfoModel;

/**
 * 机构模板展示信息服务接口
 */
public interface OrgBaseService {


    /**
     *机构模板展示信息
     * 
     * @param orgId
     * @return
     */
    OrgBaseInfoModel getOrgBaseInfoModel(Long orgId);

}
