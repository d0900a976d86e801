package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgConfig;

/**
 * configStatus is a boolean, so each configKey is set as an on/off value.
 */
public interface OrgConfigService {

    /**
     * 获取机构配置
     * @param orgId
     * @param configKey
     * @return
     */
    OrgConfig getOrgConfig(int orgId, String configKey);


    /**
     * 设置机构配置
     * @param orgId
     * @param configKey
     * @param configStatus
     * @param fromWhere
     * @param force
     */
    void setOrgConfig(int orgId, String configKey, boolean configStatus, String fromWhere, boolean force);

}
