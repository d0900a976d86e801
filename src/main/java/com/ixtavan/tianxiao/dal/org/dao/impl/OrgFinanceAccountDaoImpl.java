/*
 * Reads org finance accounts: a per-org sum of income through raw SQL, and one account by org id
 * through the sql builder.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgFinanceAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class OrgFinanceAccountDaoImpl extends JdbcTemplateDaoSupport<OrgFinanceAccount> implements OrgFinanceAccountDao {

    public OrgFinanceAccountDaoImpl() {
        super(OrgFinanceAccount.class);
    }

    /**
     * Per org id, the income (money taken in from purchases) of its finance account; orgs without an account
     * are left out.
     */
    @Override
    public Map<Long, Double> getcashPurchaseSum(List<Long> orgIdList) {
        final Map<Long, Double> result = new HashMap<>();
        // Null or empty input returns an empty map before the query runs.
        if (orgIdList == null || orgIdList.isEmpty()) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgIds", orgIdList);
        String sql = "select org_id, sum(income) from yunying.org_finance_account where org_id in (:orgIds) "
                + "group by org_id";
        // Income is summed over all of an org's account rows. getDouble reads a SQL NULL sum as 0.
        getNamedJdbcTemplate().query(sql, params, rs -> {
            result.put(rs.getLong(1), rs.getDouble(2));
        });
        return result;
    }

    @Override
    public OrgFinanceAccount getByOrgId(Long orgId, String... fields) {
        // The field names passed in limit which columns are selected. No row cap is set before
        // uniqueResult.
        SingleSqlBuilder<OrgFinanceAccount> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        return uniqueResult(builder);
    }
}
