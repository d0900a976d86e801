package com.ixtavan.tianxiao.dal.im.dao.impl;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.im.dao.ImMessageInfoDao;
import com.ixtavan.tianxiao.dal.im.po.ImMessageInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ImMessageInfoDaoImpl extends JdbcTemplateDaoSupport<ImMessageInfo> implements ImMessageInfoDao {

    public ImMessageInfoDaoImpl() {
        super(ImMessageInfo.class);
    }

    /**
     * Up to limit messages from students to orgs, by msgId: those after msgId lastId, or, while lastId is 0,
     * those created after lastTime (as the sibling ...ListByMinId queries). The varargs name the
     * properties to select (all when none).
     */
    @Override
    public List<ImMessageInfo> getOrgStudentInfoListByMinId(Long lastId, Date lastTime, int limit,
            String... queryProps) {
        SingleSqlBuilder<ImMessageInfo> builder = createSqlBuilder(queryProps);
        builder.eq("senderRole", UserRoleEnum.STUDENT.getCode());
        builder.eq("receiverRole", UserRoleEnum.ORG.getCode());
        if (lastId == null || lastId == 0) {
            if (lastTime == null) {
                throw new IllegalArgumentException("must have lastId or lastTime");
            }
            builder.gt("createTime", lastTime);
        } else {
            builder.gt("msgId", lastId);
        }
        builder.asc("msgId");
        builder.setMaxSize(limit);
        return queryList(builder);
    }

    /**
     * Messages the org received in [start, end).
     */
    @Override
    public int getOrgMessageCount(Long orgId, Date start, Date end) {
        SingleSqlBuilder<ImMessageInfo> builder = orgReceived(orgId);
        builder.ge("createTime", start);
        builder.lt("createTime", end);
        return count(builder);
    }

    /**
     * All the messages the org received.
     */
    @Override
    public int getOrgMessageTotalCount(Long orgId) {
        return count(orgReceived(orgId));
    }

    private SingleSqlBuilder<ImMessageInfo> orgReceived(Long orgId) {
        SingleSqlBuilder<ImMessageInfo> builder = createSqlBuilder();
        builder.eq("receiver", orgId);
        builder.eq("receiverRole", UserRoleEnum.ORG.getCode());
        return builder;
    }

    private int count(SingleSqlBuilder<ImMessageInfo> builder) {
        builder.count("msgId", "num");
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }
}
