/*
 * Looks up, by app id, the reply an official account sends when it gets a subscribe.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatReplyForSubscribeDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForSubscribe;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgWechatReplyForSubscribeDaoImpl extends JdbcTemplateDaoSupport<OrgWechatReplyForSubscribe>
        implements OrgWechatReplyForSubscribeDao {

    /** The latest subscribe reply of the account, or null. */
    @Override
    public OrgWechatReplyForSubscribe getByAppId(String authorizerAppId) {
        SingleSqlBuilder<OrgWechatReplyForSubscribe> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        // Several rows may exist for one app id; ordering by id descending with a cap of one row
        // returns only the newest.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
