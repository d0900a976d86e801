/*
 * Reads and updates trial accounts. Reads filter by creation window, mail flag, status or mobile
 * through SingleSqlBuilder. Writes go through the inherited update helpers, either with a property
 * map or with an entity plus the property names to write. releaseAccount first reads its window
 * and then issues one update per account found.
 */
package com.ixtavan.tianxiao.dal.index.dao.impl;

import com.ixtavan.tianxiao.dal.index.dao.TxVisitorDao;
import com.ixtavan.tianxiao.dal.index.po.TxVisitor;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Trial (visitor) accounts (yunying.tx_visitor); status 0 normal, 1 about to expire, 2 released.
 */
@Repository
public class TxVisitorDaoImpl extends JdbcTemplateDaoSupport<TxVisitor> implements TxVisitorDao {

    /**
     * These codes are used in getActiveCount and releaseAccount; getActiveCount treats EXPIRING
     * accounts as active.
     */
    static final int NORMAL = 0;
    static final int EXPIRING = 1;
    static final int RELEASED = 2;

    /** Accounts created within [minDate, maxDate). */
    @Override
    public List<TxVisitor> listByTime(Date minDate, Date maxDate) {
        SingleSqlBuilder<TxVisitor> builder = createSqlBuilder();
        // The window is half-open, so an account created exactly at maxDate falls into the next
        // window.
        builder.ge("createTime", minDate);
        builder.lt("createTime", maxDate);
        builder.asc("id");
        return queryList(builder);
    }

    /** Accounts created before maxDate that were not mailed yet. */
    @Override
    public List<TxVisitor> listBeforeTime(Date maxDate) {
        SingleSqlBuilder<TxVisitor> builder = createSqlBuilder();
        builder.lt("createTime", maxDate);
        // sendMail 0 marks accounts not yet mailed; changeSendMail sets it to 1.
        builder.eq("sendMail", 0);
        builder.asc("id");
        return queryList(builder);
    }

    /** Accounts still in use: normal or about to expire. */
    @Override
    public Integer getActiveCount() {
        SingleSqlBuilder<TxVisitor> builder = createSqlBuilder();
        builder.count("id", "num");
        // The count includes accounts with status 0 or 1 and leaves out released ones.
        builder.in("status", Arrays.asList(NORMAL, EXPIRING));
        return queryForObject(builder, Integer.class);
    }

    @Override
    public List<TxVisitor> getByMobile(String mobile) {
        SingleSqlBuilder<TxVisitor> builder = createSqlBuilder();
        builder.eq("mobile", mobile);
        // Several accounts can share a mobile, and the newest comes first.
        builder.desc("id");
        return queryList(builder);
    }

    /** Updates the accounts of the visitor's mobile with its non-null values. */
    @Override
    public void updateByMobile(TxVisitor visitor) {
        Map<String, Object> where = new HashMap<>();
        where.put("mobile", visitor.getMobile());
        // updateTime is set on the caller's object, so the caller also sees the new time.
        visitor.setUpdateTime(new Date());
        update(where, visitor, "password", "status", "sendMail", "updateTime");
    }

    @Override
    public void modifyPassword(String mobile, String password) {
        // The map carries the mobile together with the new values; update receives only the
        // property names password and updateTime.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("updateTime", new Date());
        update(params, "password", "updateTime");
    }

    /** Releases the accounts created within [minDate, maxDate) that are not released yet; returns them. */
    @Override
    public List<TxVisitor> releaseAccount(Date minDate, Date maxDate) {
        SingleSqlBuilder<TxVisitor> builder = createSqlBuilder();
        builder.ge("createTime", minDate);
        builder.lt("createTime", maxDate);
        // Released accounts are skipped, so a rerun over the same window does not update them
        // again. The returned list holds only the accounts this call changed.
        builder.ne("status", RELEASED);
        List<TxVisitor> visitors = queryList(builder);
        for (TxVisitor visitor : visitors) {
            visitor.setStatus(RELEASED);
            // Each account is stamped with its own current time when it is updated.
            visitor.setUpdateTime(new Date());
            update(visitor, "status", "updateTime");
        }
        return visitors;
    }

    /** Sets status on the accounts whose property orderField equals orderKey. */
    @Override
    public void updateStatus(int status, String orderField, int orderKey) {
        Map<String, Object> params = new HashMap<>();
        // orderField is a property name supplied by the caller and sits in the map beside status.
        params.put(orderField, orderKey);
        params.put("status", status);
        update(params, "status");
    }

    /** Marks the accounts as mailed. */
    @Override
    public void changeSendMail(Collection<Integer> ids) {
        // Null or empty input returns without issuing any update.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The whole id collection goes into the map under "id".
        params.put("id", ids);
        params.put("sendMail", 1);
        update(params, "sendMail");
    }
}
