/*
 * Looks up TXPermission rows either by their own code or by their parent code. Every public method
 * funnels into one private helper, which builds an IN query, orders it by id and runs it.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao.impl;

import com.ixtavan.tianxiao.dal.pcAuthority.dao.TXPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TXPermission;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Repository;

@Repository
public class TXPermissionDaoImpl extends JdbcTemplateDaoSupport<TXPermission> implements TXPermissionDao {

    public TXPermissionDaoImpl() {
        super(TXPermission.class);
    }

    /**
     * A null or empty collection returns an immutable empty list with no query. Otherwise it
     * returns the rows whose property is among the values, in ascending id order.
     */
    private List<TXPermission> in(String property, Collection<Long> values) {
        if (values == null || values.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TXPermission> builder = createSqlBuilder();
        builder.in(property, values);
        builder.asc("id");
        return queryList(builder);
    }

    /** The permissions with the codes. */
    @Override
    public List<TXPermission> geTxPermissions(List<Long> codes) {
        return in("code", codes);
    }

    /** The permission with the code, or null. */
    @Override
    public TXPermission getTXPermission(Long code) {
        // Because results come in ascending id order, when several rows share the code the one
        // with the lowest id is returned.
        List<TXPermission> list = in("code", Collections.singletonList(code));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The children of the permission code. */
    @Override
    public List<TXPermission> getByParentCode(Long parentCode) {
        return in("pCode", Collections.singletonList(parentCode));
    }

    /**
     * Works like getByParentCode for a whole set of parents in one query; an empty set gives an
     * empty list.
     */
    @Override
    public List<TXPermission> getByParentCodes(Set<Long> parentCodes) {
        return in("pCode", parentCodes);
    }
}
