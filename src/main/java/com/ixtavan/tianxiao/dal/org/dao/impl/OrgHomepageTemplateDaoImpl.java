/*
 * Lists homepage templates in ascending id order, limited to one status, or covering every status
 * when status is null.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgHomepageTemplateDao;
import com.ixtavan.tianxiao.dal.org.po.OrgHomepageTemplate;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrgHomepageTemplateDaoImpl extends JdbcTemplateDaoSupport<OrgHomepageTemplate>
        implements OrgHomepageTemplateDao {

    public OrgHomepageTemplateDaoImpl() {
        super(OrgHomepageTemplate.class);
    }

    @Override
    public List<OrgHomepageTemplate> listByStatus(Integer status) {
        SingleSqlBuilder<OrgHomepageTemplate> builder = createSqlBuilder();
        if (status != null) {
            builder.eq("status", status);
        }
        // Sorting by id keeps the list order the same across calls.
        builder.asc("id");
        return queryList(builder);
    }
}
