/*
 * Spring repository that finds one role by tag through the shared JDBC DAO support base, which
 * builds and runs the query.
 */
package com.ixtavan.tianxiao.dal.cas.dao.impl;

import com.ixtavan.tianxiao.dal.cas.dao.RoleDao;
import com.ixtavan.tianxiao.dal.cas.po.Role;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class RoleDaoImpl extends JdbcTemplateDaoSupport<Role> implements RoleDao {

    public RoleDaoImpl() {
        super(Role.class);
    }

    @Override
    public Role getRoleByTag(String tag) {
        SingleSqlBuilder<Role> sql = createSqlBuilder();
        // Adds an equality filter on the tag column; the builder then goes to uniqueResult, which
        // returns a single Role.
        sql.eq("tag", tag);
        return uniqueResult(sql);
    }
    
}
