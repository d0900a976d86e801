/*
 * Finds one WeChat replacement mapping for an org, either by its original org id or by its
 * replacing org id. Each lookup builds a query with the sqlbuilder's equality filter and returns
 * the single row that uniqueResult gives.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.ActivityWechatReplaceDao;
import com.ixtavan.tianxiao.dal.activity.po.ActivityWechatReplace;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class ActivityWechatReplaceDaoImpl extends JdbcTemplateDaoSupport<ActivityWechatReplace>
        implements ActivityWechatReplaceDao {

    @Override
    public ActivityWechatReplace findByOriginOrgId(Integer originOrgId){
        SingleSqlBuilder<ActivityWechatReplace> ssb = createSqlBuilder();
        ssb.eq("originOrgId", originOrgId);
        // The filter is on originOrgId alone, so the result is the one mapping row whose original
        // org matches.
        return uniqueResult(ssb);
    }

    @Override
    public ActivityWechatReplace findByOReplaceOrgId(Integer replaceOrgId){
        SingleSqlBuilder<ActivityWechatReplace> ssb = createSqlBuilder();
        // This works like findByOriginOrgId, but it matches on replaceOrgId, so it finds the
        // mapping starting from the org that stands in for another.
        ssb.eq("replaceOrgId", replaceOrgId);
        return uniqueResult(ssb);
    }
}
