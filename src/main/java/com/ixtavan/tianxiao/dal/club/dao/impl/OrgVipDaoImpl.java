package com.ixtavan.tianxiao.dal.club.dao.impl;

import com.ixtavan.tianxiao.dal.club.dao.OrgVipDao;
import com.ixtavan.tianxiao.dal.club.po.OrgVip;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrgVipDaoImpl extends JdbcTemplateDaoSupport<OrgVip> implements OrgVipDao {

    /**
     * The code of VipStatus.NORMAL: a VIP in force (VipStatus.DISABLE marks one replaced by an upgrade).
     */
    private static final int NORMAL_STATUS = 0;

    public OrgVipDaoImpl() {
        super(OrgVip.class);
    }

    /**
     * The first VIP in force with days left whose id is above the cursor (the daily count-down walks them by
     * id; its caller passes the previous VIP's id), or null.
     */
    @Override
    public OrgVip getNormalOrgVip(Integer index) {
        SingleSqlBuilder<OrgVip> builder = createSqlBuilder();
        builder.gt("id", index);
        builder.eq("status", NORMAL_STATUS);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.gt("remainDay", 0);
        builder.asc("id");
        builder.setMaxSize(1);
        List<OrgVip> list = queryList(builder);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The VIP stored last, or null.
     */
    @Override
    public OrgVip getLastOrgVip() {
        SingleSqlBuilder<OrgVip> builder = createSqlBuilder();
        builder.desc("id");
        builder.setMaxSize(1);
        List<OrgVip> list = queryList(builder);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The org's VIPs in force, newest first.
     */
    @Override
    public List<OrgVip> getByOrgNumber(Integer orgNumber) {
        SingleSqlBuilder<OrgVip> builder = createSqlBuilder();
        builder.eq("orgNumber", orgNumber);
        builder.eq("status", NORMAL_STATUS);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.desc("id");
        return queryList(builder);
    }

    /**
     * All the org's VIPs, also those replaced by upgrades, newest first.
     */
    @Override
    public List<OrgVip> getTotalByOrgNumber(Integer orgNumber) {
        SingleSqlBuilder<OrgVip> builder = createSqlBuilder();
        builder.eq("orgNumber", orgNumber);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        builder.desc("id");
        return queryList(builder);
    }
}
