package com.ixtavan.tianxiao.dal.activity.constants;

import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.po.Template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Page paths of the activity templates, as stored with each template.
 */
@Component
public class TemplateConstant {

    private static TemplateDao templateDao;

    @Autowired
    public void setTemplateDao(TemplateDao dao) {
        templateDao = dao;
    }

    /** The relative page url of the template, or null when there is no such template. */
    public static String getTemplateUrl(Integer templateId) {
        Template template = templateDao.selectTemplateById(templateId);
        return template == null ? null : template.getUrl();
    }
}
