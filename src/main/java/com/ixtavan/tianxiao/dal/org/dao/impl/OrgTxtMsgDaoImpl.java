/*
 * Looks up org text messages either by primary key or by org and type.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgTxtMsgDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgTxtMsgDaoImpl extends JdbcTemplateDaoSupport<OrgTxtMsg> implements OrgTxtMsgDao {

    public OrgTxtMsgDaoImpl() {
        super(OrgTxtMsg.class);
    }

    @Override
    public OrgTxtMsg getOrgTxtById(int id) {
        return getById(id);
    }

    /**
     * Filters on orgId and type, not on a message id. A null in either returns null without a
     * query; otherwise descending id with a one-row limit returns the newest match.
     */
    @Override
    public OrgTxtMsg getOrgTxtByIdAndType(Integer orgId, Integer type) {
        if (orgId == null || type == null) {
            return null;
        }
        SingleSqlBuilder<OrgTxtMsg> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("type", type);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
