package com.ixtavan.tianxiao.dal.vzhibo.dao.impl;

import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoInviteeDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoInvitee;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the users invited into micro-live lessons (by scene, i.e. invite card).
 */
@Repository
public class TxVZhiBoInviteeDaoImpl extends JdbcTemplateDaoSupport<TxVZhiBoInvitee> implements TxVZhiBoInviteeDao {

    public TxVZhiBoInviteeDaoImpl() {
        super(TxVZhiBoInvitee.class);
    }

    @Override
    public TxVZhiBoInvitee getBySceneIdAndOpenId(Integer sceneId, String openId) {
        SingleSqlBuilder<TxVZhiBoInvitee> builder = createSqlBuilder();
        builder.eq("sceneId", sceneId);
        builder.eq("openId", openId);
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * The row of the scene with the highest invite count (the earliest one on a tie), or null.
     */
    @Override
    public TxVZhiBoInvitee getMaxInviteNumInviter(Integer sceneId) {
        SingleSqlBuilder<TxVZhiBoInvitee> builder = createSqlBuilder();
        builder.eq("sceneId", sceneId);
        builder.desc("inviteNum");
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
