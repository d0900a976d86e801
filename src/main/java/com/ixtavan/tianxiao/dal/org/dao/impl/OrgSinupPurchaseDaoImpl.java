/*
 * Reads signup purchase records, either by purchase id or by a set of filters that are each
 * optional. getOrgSinupPurchase sorts by payTime and searchByUpdateTimeAndStatus sorts by
 * updateTime, each using id as a tie-breaker. The second method can also cap the batch size.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgSinupPurchaseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgSinupPurchaseDaoImpl extends JdbcTemplateDaoSupport<OrgSinupPurchase> implements OrgSinupPurchaseDao {

    public OrgSinupPurchaseDaoImpl() {
        super(OrgSinupPurchase.class);
    }

    @Override
    public OrgSinupPurchase getByPurchaseId(Long purchaseId) {
        // A null id returns null at once instead of querying.
        if (purchaseId == null) {
            return null;
        }
        SingleSqlBuilder<OrgSinupPurchase> builder = createSqlBuilder();
        builder.eq("purchaseId", purchaseId);
        // When several rows share one purchase id, the row with the highest id is returned.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<OrgSinupPurchase> getByPurchaseIds(Collection<Long> purchaseIds) {
        if (CollectionUtils.isEmpty(purchaseIds)) {
            // Null or empty input returns a new, mutable empty list and skips the query.
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgSinupPurchase> builder = createSqlBuilder();
        builder.in("purchaseId", purchaseIds);
        // No sort order is set, so the list comes back in whatever order the query returns.
        return queryList(builder);
    }

    @Override
    public List<OrgSinupPurchase> getOrgSinupPurchase(Integer status, Date startTime, Integer orgId) {
        SingleSqlBuilder<OrgSinupPurchase> builder = createSqlBuilder();
        if (status != null) {
            builder.eq("status", status);
        }
        if (startTime != null) {
            // startTime is inclusive. When every argument is null, no filter is added and the
            // whole table is read.
            builder.ge("payTime", startTime);
        }
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.asc("payTime", "id");
        return queryList(builder);
    }

    @Override
    public List<OrgSinupPurchase> searchByUpdateTimeAndStatus(Integer status, Date syncTime, Integer maxSize) {
        SingleSqlBuilder<OrgSinupPurchase> builder = createSqlBuilder();
        if (status != null) {
            builder.eq("status", status);
        }
        if (syncTime != null) {
            builder.ge("updateTime", syncTime);
        }
        // Because the updateTime filter uses ge, syncTime is inclusive: a row whose updateTime
        // equals syncTime comes back again when the same syncTime is passed twice.
        builder.asc("updateTime", "id");
        if (maxSize != null) {
            // A null maxSize leaves the number of rows unbounded.
            builder.setMaxSize(maxSize);
        }
        return queryList(builder);
    }
}
