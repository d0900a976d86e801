/*
 * Looks up the stored subscribe QR codes of an official account, by org and app id or by app id
 * alone; both lookups go through first, which picks the oldest matching row.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.SubscribeQRCodeDao;
import com.ixtavan.tianxiao.dal.wechat.po.SubscribeQRCode;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class SubscribeQRCodeDaoImpl extends JdbcTemplateDaoSupport<SubscribeQRCode> implements SubscribeQRCodeDao {

    @Override
    public SubscribeQRCode getQRCode(Integer orgId, String appId) {
        SingleSqlBuilder<SubscribeQRCode> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("authorizerAppId", appId);
        // The org id narrows the match within the account before the oldest row is taken.
        return first(builder);
    }

    /** The first code stored for the account, or null. */
    @Override
    public SubscribeQRCode getByAuthorizerAppId(String authorizerAppId) {
        SingleSqlBuilder<SubscribeQRCode> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        return first(builder);
    }

    private SubscribeQRCode first(SingleSqlBuilder<SubscribeQRCode> builder) {
        // Ascending id makes the result the earliest stored row, the opposite of the newest-first
        // lookups elsewhere; with a max size of 1 only that row is read.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
