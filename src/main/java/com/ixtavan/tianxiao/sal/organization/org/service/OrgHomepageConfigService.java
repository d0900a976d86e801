package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgHomepageConfig;

import java.util.List;

/**
 * 功能描述: 机构首页模板配置中的管理
 */
public interface OrgHomepageConfigService {
    /**
     * 启用添加机构模板
     * @param orgId
     * @param templateId
     * @param headImg
     */
    void addTemplate(Integer orgId, Integer templateId, String headImg);
    
    /**
     * 编辑配置中的机构模板
     * @param id
     * @param templateId
     * @param title
     * @param headImg
     */
    void editTemplate(Integer id, Integer templateId, String title, String headImg);

    /**
     * 获取具体机构所使用的的模板
     * @param orgId
     * @return
     */
    OrgHomepageConfig getUsingTemplate(Integer orgId);

    /**
     * 清空模板配置
     * @param orgId
     */
    void clearTemplateConfig(Integer orgId);

    /**
     * 获取默认的头图图片地址
     *
     * @return
     */
    String defaultHeadImg(Integer templaet);

    /**
     * 所有机构使用的模板
     * @return
     */
     List<Integer> getNumbersAllUsingConf();
}
