/*
 * All three public look-ups run through one private helper and differ only in the property they
 * compare, so a change to its filter, order or limit affects each of them.
 */
package com.ixtavan.tianxiao.dal.callservice.dao.impl;

import com.ixtavan.tianxiao.dal.callservice.dao.TX400PhoneDao;
import com.ixtavan.tianxiao.dal.callservice.po.TX400Phone;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Live (not deleted) 400 numbers; each look-up gives the newest matching row or null.
 */
@Repository
public class TX400PhoneDaoImpl extends JdbcTemplateDaoSupport<TX400Phone> implements TX400PhoneDao {

    /**
     * Phones shown for orgs that have no 400 number, by org id (none are configured).
     */
    public static final Map<Integer, String> NO_400_ORGMAP = Collections.emptyMap();

    public TX400PhoneDaoImpl() {
        super(TX400Phone.class);
    }

    /**
     * Compares the property with value, keeps rows whose isdel equals the value of
     * DeleteStatus.NORMAL, sorts by descending id and keeps one row for uniqueResult.
     */
    private TX400Phone first(String property, Object value) {
        SingleSqlBuilder<TX400Phone> builder = createSqlBuilder();
        builder.eq(property, value);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        // When several live rows match, the highest id wins: org 5 with rows 10 and 12 gives row
        // 12.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public TX400Phone getBy400Phone(String phone400) {
        return first("phone400", phone400);
    }

    @Override
    public TX400Phone getByTransPhone(String phone) {
        return first("transPhone", phone);
    }

    @Override
    public TX400Phone getByOrgId(Integer orgId) {
        return first("orgId", orgId);
    }
}
