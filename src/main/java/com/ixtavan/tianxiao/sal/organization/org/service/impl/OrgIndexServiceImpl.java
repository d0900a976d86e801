package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.po.OrgHomepageConfig;
import com.ixtavan.tianxiao.dal.org.po.OrgHomepageTemplate;
import com.ixtavan.tianxiao.sal.organization.dto.OptionalParams;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgBaseInfoModel;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgBaseService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgHomepageConfigService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgHomepageTemplateService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgIndexService;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The data of an org's home page: its information, and the template it uses with that template's deploy
 * data (JSON) and the org's title and head picture.
 */
@Service
public class OrgIndexServiceImpl implements OrgIndexService {

    @Autowired
    private OrgBaseService orgBaseService;
    @Autowired
    private OrgHomepageConfigService orgHomepageConfigService;
    @Autowired
    private OrgHomepageTemplateService orgHomepageTemplateService;

    /** {"orgInfo":..., "readOnly":..., and for an org using a template: "scheme", "title", "headImg", "config"}. */
    @Override
    public JSONObject render(Integer orgId, Boolean refresh, OptionalParams optionalParams) {
        JSONObject page = new JSONObject();
        page.put("orgInfo", JSONObject.fromObject(preview(orgId, optionalParams)));
        page.put("readOnly", !Boolean.TRUE.equals(refresh));
        OrgHomepageConfig config = orgHomepageConfigService.getUsingTemplate(orgId);
        OrgHomepageTemplate template = config == null ? null
                : orgHomepageTemplateService.getTemplateById(config.getTemplateId());
        if (template != null) {
            page.put("scheme", template.getName());
            page.put("title", config.getTitle());
            page.put("headImg", StringUtils.defaultIfEmpty(config.getHeadImg(), template.getHeadImg()));
            page.put("config", StringUtils.isBlank(template.getDeploy()) ? new JSONObject()
                    : JSONObject.fromObject(template.getDeploy()));
        }
        return page;
    }

    /** The org's information as its home page shows it (an empty model when the org has no profile). */
    @Override
    public OrgBaseInfoModel preview(Integer orgId, OptionalParams optionalParams) {
        OrgBaseInfoModel model = orgBaseService.getOrgBaseInfoModel(orgId.longValue());
        return model == null ? new OrgBaseInfoModel() : model;
    }
}
