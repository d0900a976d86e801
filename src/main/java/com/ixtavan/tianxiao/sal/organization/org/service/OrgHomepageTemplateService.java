package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgHomepageTemplate;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgHomepageTemplateListDto;

import java.util.List;

/**
 * update takes the template id as a String, while getTemplateById takes an Integer.
 */
public interface OrgHomepageTemplateService {
    
    /**
     * 获取首页模板列表
     * @param status
     * @return
     */
    List<OrgHomepageTemplateListDto> getDefaultTemplateList(Integer status);
    
    /**
     * 通过template_id查询首页模板详细
     * @param id
     * @return
     */
    OrgHomepageTemplate getTemplateById(Integer id);

    /**
     * 首页编辑之后更新机构模板信息
     * @param id
     * @param deploy
     */
    void update(String id, String deploy);
}
