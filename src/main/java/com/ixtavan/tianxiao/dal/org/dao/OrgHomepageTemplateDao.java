package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgHomepageTemplate;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgHomepageTemplateDao extends CommonDao<OrgHomepageTemplate> {

    /** The templates with this status (null: all), by id. */
    List<OrgHomepageTemplate> listByStatus(Integer status);
}
