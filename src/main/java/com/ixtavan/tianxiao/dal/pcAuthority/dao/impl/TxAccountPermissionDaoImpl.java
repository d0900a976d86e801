package com.ixtavan.tianxiao.dal.pcAuthority.dao.impl;

import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxAccountPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Permission settings of accounts (uType: kind of account, uId: its id) per permission (pId) and
 * device.
 */
@Repository
public class TxAccountPermissionDaoImpl extends JdbcTemplateDaoSupport<TxAccountPermission>
        implements TxAccountPermissionDao {

    public TxAccountPermissionDaoImpl() {
        super(TxAccountPermission.class);
    }

    /** The account's settings of the permission type and device; a null filter is not applied. */
    @Override
    public List<TxAccountPermission> listAllConfigs(Integer pType, Integer deviceType, Integer uId, Integer uType) {
        SingleSqlBuilder<TxAccountPermission> builder = createSqlBuilder();
        if (pType != null) {
            builder.eq("pType", pType);
        }
        if (deviceType != null) {
            builder.eq("deviceType", deviceType);
        }
        if (uId != null) {
            builder.eq("uId", uId);
        }
        if (uType != null) {
            builder.eq("uType", uType);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /** The account's setting of the permission on the device, or null. */
    @Override
    public TxAccountPermission getTxAccountPermission(Integer pId, Integer deviceType, Integer uId) {
        SingleSqlBuilder<TxAccountPermission> builder = createSqlBuilder();
        builder.eq("pId", pId);
        builder.eq("deviceType", deviceType);
        builder.eq("uId", uId);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** The accounts' settings of the permission code. */
    @Override
    public List<TxAccountPermission> selectPermission(List<Integer> uIds, Long pCode) {
        if (uIds == null || uIds.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxAccountPermission> builder = createSqlBuilder();
        builder.in("uId", uIds);
        builder.eq("pCode", pCode);
        builder.asc("id");
        return queryList(builder);
    }

    /** The account's settings of the permission (all devices). */
    @Override
    public List<TxAccountPermission> geTxAccountPermission(Integer pId, Integer uId) {
        return geTxAccountPermission(Collections.singletonList(pId), uId);
    }

    /** The account's settings of the permissions (all devices). */
    @Override
    public List<TxAccountPermission> geTxAccountPermission(List<Integer> pIds, Integer uId) {
        if (pIds == null || pIds.isEmpty()) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<TxAccountPermission> builder = createSqlBuilder();
        builder.in("pId", pIds);
        builder.eq("uId", uId);
        builder.asc("id");
        return queryList(builder);
    }
}
