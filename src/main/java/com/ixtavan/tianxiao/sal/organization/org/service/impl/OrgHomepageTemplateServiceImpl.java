/*
 * Lists home-page templates of a given status as id, name and head picture, loads one template by
 * id, and stores a template's deploy data. The deploy text that update stores is what
 * OrgIndexServiceImpl parses as JSON when it renders a page, so it must be valid JSON or blank.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgHomepageTemplateDao;
import com.ixtavan.tianxiao.dal.org.po.OrgHomepageTemplate;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgHomepageTemplateListDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgHomepageTemplateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgHomepageTemplateServiceImpl implements OrgHomepageTemplateService {

    @Autowired
    private OrgHomepageTemplateDao orgHomepageTemplateDao;

    @Override
    public List<OrgHomepageTemplateListDto> getDefaultTemplateList(Integer status) {
        // Each template becomes one list entry, in the DAO's order.
        List<OrgHomepageTemplateListDto> list = new ArrayList<>();
        for (OrgHomepageTemplate template : orgHomepageTemplateDao.listByStatus(status)) {
            OrgHomepageTemplateListDto dto = new OrgHomepageTemplateListDto();
            dto.setId(template.getId());
            dto.setName(template.getName());
            dto.setHeadImg(template.getHeadImg());
            list.add(dto);
        }
        return list;
    }

    @Override
    public OrgHomepageTemplate getTemplateById(Integer id) {
        // A null id returns null without a lookup.
        return id == null ? null : orgHomepageTemplateDao.getById(id);
    }

    /** Stores the deploy data of the template id. */
    @Override
    public void update(String id, String deploy) {
        OrgHomepageTemplate template = new OrgHomepageTemplate();
        // The id arrives as text and is parsed here; a non-numeric id throws NumberFormatException
        // before anything is written.
        template.setId(Integer.valueOf(id));
        template.setDeploy(deploy);
        template.setUpdateTime(new Date());
        // Only deploy and updateTime are named for the update.
        orgHomepageTemplateDao.update(template, "deploy", "updateTime");
    }
}
