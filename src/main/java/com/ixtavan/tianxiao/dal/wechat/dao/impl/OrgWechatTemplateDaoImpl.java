/*
 * Finds and hard-deletes an account's message template rows by app id and original template id;
 * both go through one helper, so the lookup and the delete always match the same rows.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatTemplateDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatTemplate;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgWechatTemplateDaoImpl extends JdbcTemplateDaoSupport<OrgWechatTemplate> implements OrgWechatTemplateDao {

    @Override
    public OrgWechatTemplate getByAppIdAndOriginalTemplateId(String appId, String tid) {
        // No order or limit is set, so the pair is expected to match at most one row.
        return uniqueResult(byAppIdAndOriginalTemplateId(appId, tid));
    }

    @Override
    public void delByAppIdAndOriginalTemplateId(String appId, String originalTemplateId) {
        delete(byAppIdAndOriginalTemplateId(appId, originalTemplateId));
    }

    /**
     * Returns a fresh builder each call, carrying only the two equality conditions.
     */
    private SingleSqlBuilder<OrgWechatTemplate> byAppIdAndOriginalTemplateId(String appId, String originalTemplateId) {
        SingleSqlBuilder<OrgWechatTemplate> builder = createSqlBuilder();
        builder.eq("authorizerAppId", appId);
        builder.eq("originalTemplateId", originalTemplateId);
        return builder;
    }
}
