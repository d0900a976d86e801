/*
 * Implements OrgAppLoginDao on the generic JdbcTemplateDaoSupport base, which the constructor
 * binds to OrgAppLogin; each method hands its work straight to the base class.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgAppLoginDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAppLogin;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgAppLoginDaoImpl extends JdbcTemplateDaoSupport<OrgAppLogin> implements OrgAppLoginDao {

    public OrgAppLoginDaoImpl() {
        super(OrgAppLogin.class);
    }

    @Override
    public void deleteOrgAppLoginByOrgId(Integer orgId) {
        // The org id goes straight to the base delById, with no separate query on an organization
        // column.
        super.delById(orgId);
    }

    @Override
    public void save(OrgAppLogin orgAppLogin) {
        super.save(orgAppLogin, new String[0]);
    }


}
