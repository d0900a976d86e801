/*
 * Tracks which home-page template each org uses through per-org config rows, each holding a
 * template, title, head picture and status. addTemplate marks all of the org's rows unused before
 * saving the chosen row as in use, so after it exactly that row has status 1. editTemplate
 * rewrites a row's fields without touching its status. A head picture that is not given falls back
 * to the template's own.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgHomepageConfigDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgHomepageTemplateDao;
import com.ixtavan.tianxiao.dal.org.po.OrgHomepageConfig;
import com.ixtavan.tianxiao.dal.org.po.OrgHomepageTemplate;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgHomepageConfigService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The home-page templates of the orgs: an org uses at most one of its configured templates (status 1).
 */
@Service
public class OrgHomepageConfigServiceImpl implements OrgHomepageConfigService {

    private static final int USING = 1;
    private static final int NOT_USING = 0;

    @Autowired
    private OrgHomepageConfigDao orgHomepageConfigDao;
    @Autowired
    private OrgHomepageTemplateDao orgHomepageTemplateDao;

    /** Makes the template the one the org uses (configuring it when it is new to the org). */
    @Override
    public void addTemplate(Integer orgId, Integer templateId, String headImg) {
        // Clearing runs before the save so that the row saved below is the only one left at status
        // 1.
        clearTemplateConfig(orgId);
        Date now = new Date();
        // An existing row for this org and template is reused, keeping its id, createTime and
        // title.
        OrgHomepageConfig config = orgHomepageConfigDao.getTemplateConf(orgId, templateId);
        if (config == null) {
            config = new OrgHomepageConfig();
            config.setOrgId(orgId);
            config.setTemplateId(templateId);
            config.setCreateTime(now);
        }
        // Only a null headImg falls back to the template's picture, which is itself null for an
        // unknown template; an empty string is kept as given.
        config.setHeadImg(headImg != null ? headImg : defaultHeadImg(templateId));
        config.setStatus(USING);
        config.setUpdateTime(now);
        orgHomepageConfigDao.saveOrUpdate(config);
    }

    @Override
    public void editTemplate(Integer id, Integer templateId, String title, String headImg) {
        // A fresh object carrying the id, template, title, head picture and time is passed to
        // update; org and status are not set here.
        OrgHomepageConfig config = new OrgHomepageConfig();
        config.setId(id);
        config.setTemplateId(templateId);
        config.setTitle(title);
        config.setHeadImg(headImg);
        config.setUpdateTime(new Date());
        orgHomepageConfigDao.update(config);
    }

    @Override
    public OrgHomepageConfig getUsingTemplate(Integer orgId) {
        return orgHomepageConfigDao.getTemplateConfByStatus(orgId, USING);
    }

    /** The org then uses none of its templates. */
    @Override
    public void clearTemplateConfig(Integer orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("status", NOT_USING);
        params.put("updateTime", new Date());
        // The map names the org to match plus the new status and time, and only status and
        // updateTime are named as fields to write.
        orgHomepageConfigDao.update(params, "status", "updateTime");
    }

    /** The head picture of the template, or null. */
    @Override
    public String defaultHeadImg(Integer templaet) {
        // A null id skips the lookup and gives null.
        OrgHomepageTemplate template = templaet == null ? null : orgHomepageTemplateDao.getById(templaet);
        return template == null ? null : template.getHeadImg();
    }

    /** Ids of the orgs that use a template. */
    @Override
    public List<Integer> getNumbersAllUsingConf() {
        List<Integer> orgIds = new ArrayList<>();
        // The DAO returns Long ids, which are narrowed to int here.
        for (Long orgId : orgHomepageConfigDao.getAllUsingConf()) {
            orgIds.add(orgId.intValue());
        }
        return orgIds;
    }
}
