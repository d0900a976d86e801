package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.wechat.dao.UnifiedWechatAccountDao;
import com.ixtavan.tianxiao.dal.wechat.po.UnifiedWechatAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Campuses sharing a master's official account (yunying.org_unified_wechat_account): the master's own row
 * has masterOrgId 0, each campus row points to its master. Deleting marks del_status. The Integer that
 * callers pass as third argument of findUnifiedWechatRecord(s) is the del_status to match (null: any).
 */
@Repository
public class UnifiedWechatAccountDaoImpl extends JdbcTemplateDaoSupport<UnifiedWechatAccount>
        implements UnifiedWechatAccountDao {

    /**
     * All rows (master and campuses) of the group that orgId belongs to. bMaster true: orgId may be any
     * org of the group; false: orgId is the master and only its campus rows are listed.
     */
    @Override
    public List<UnifiedWechatAccount> listAllCampusWithAnyOneOrgInfo(Long orgId, boolean bMaster) {
        SingleSqlBuilder<UnifiedWechatAccount> builder = createSqlBuilder();
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (bMaster) {
            Long masterOrgId = masterOrgIdOf(orgId);
            if (masterOrgId == null) {
                return Collections.emptyList();
            }
            builder.or(Expressions.eq("orgId", masterOrgId),
                    Expressions.eq("masterOrgId", masterOrgId));
        } else {
            builder.eq("masterOrgId", orgId);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * The row of orgId (master true) or the first campus row of master orgId (master false); a non-null
     * delStatus must match.
     */
    @Override
    public UnifiedWechatAccount findUnifiedWechatRecord(Long orgId, boolean master, Integer delStatus) {
        SingleSqlBuilder<UnifiedWechatAccount> builder = createSqlBuilder();
        builder.eq(master ? "orgId" : "masterOrgId", orgId);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<UnifiedWechatAccount> findUnifiedWechatRecords(Collection<Long> orgIds, boolean master,
            Integer delStatus) {
        SingleSqlBuilder<UnifiedWechatAccount> builder = createSqlBuilder();
        builder.in(master ? "orgId" : "masterOrgId", orgIds);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /** Deletes the whole group of master orgId: its own row and its campus rows. */
    @Override
    public void deleteByOrgId(Long masterOrgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("masterOrgId", masterOrgId);
        params.put("deleted", DeleteStatus.DELETED.getValue());
        params.put("now", new Date());
        getNamedJdbcTemplate().update("update yunying.org_unified_wechat_account set del_status = :deleted,"
                + " update_time = :now where org_id = :masterOrgId or master_org_id = :masterOrgId", params);
    }

    /**
     * The master's row of the group that campus orgId belongs to (orgId may be the master itself), or null;
     * isInit true also needs the master to be set up (init over).
     */
    @Override
    public UnifiedWechatAccount findMasterAccountWithAnyCampusOrgId(Integer orgId, Boolean isInit) {
        Long masterOrgId = masterOrgIdOf(orgId.longValue());
        if (masterOrgId == null) {
            return null;
        }
        SingleSqlBuilder<UnifiedWechatAccount> builder = createSqlBuilder();
        builder.eq("orgId", masterOrgId);
        builder.eq("masterOrgId", 0);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (Boolean.TRUE.equals(isInit)) {
            builder.eq("initStatus", UnifiedWechatAccount.IS_INIT_OVER);
        }
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** Deletes the campus row of orgId (not a master's own row). */
    @Override
    public void deleteSlaveCampusByOrgId(Long orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("deleted", DeleteStatus.DELETED.getValue());
        params.put("now", new Date());
        getNamedJdbcTemplate().update("update yunying.org_unified_wechat_account set del_status = :deleted,"
                + " update_time = :now where org_id = :orgId and master_org_id <> 0", params);
    }

    /**
     * When the master has no campus left, its own row is deleted too and true is returned (its account goes
     * back to a single-campus one); else false.
     */
    @Override
    public boolean resetOrgWechatTypeIfNecessary(Integer masterOrgId) {
        SingleSqlBuilder<UnifiedWechatAccount> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("masterOrgId", masterOrgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        Integer campuses = queryForObject(builder, Integer.class);
        if (campuses != null && campuses > 0) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", masterOrgId);
        params.put("masterOrgId", 0);
        params.put("delStatus", DeleteStatus.DELETED.getValue());
        params.put("updateTime", new Date());
        update(params, "delStatus", "updateTime");
        return true;
    }

    /** The master org id of the group orgId belongs to, or null when orgId is in none. */
    private Long masterOrgIdOf(Long orgId) {
        UnifiedWechatAccount own = findUnifiedWechatRecord(orgId, true, DeleteStatus.NORMAL.getValue());
        if (own == null) {
            return null;
        }
        return own.isMaster() ? own.getOrgId() : own.getMasterOrgId().longValue();
    }
}
