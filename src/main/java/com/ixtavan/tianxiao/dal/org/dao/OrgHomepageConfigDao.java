/*
 * Homepage template configuration per organization: lookup by template or status, which of the
 * given org ids use a template, ids of configs in use, and a deleteAllConf bulk operation.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgHomepageConfig;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Set;

public interface OrgHomepageConfigDao extends CommonDao<OrgHomepageConfig> {
    OrgHomepageConfig getTemplateConf(Integer orgId, Integer templateId);
    
    OrgHomepageConfig getTemplateConfByStatus(Integer orgId, Integer status);
    
    Set<Long> getUseTemplateOrgIds(List<Long> orgIds);
    
    void deleteAllConf();
    
    List<Long> getAllUsingConf();

}
