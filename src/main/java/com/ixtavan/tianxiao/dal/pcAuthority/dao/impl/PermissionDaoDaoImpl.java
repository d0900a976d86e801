/*
 * Fetches the Permission rows granted to one role type by building a single-table query that fixes
 * the master to the ROLE code, matches the value to the role type, and matches the access column
 * to the given string.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao.impl;

import com.ixtavan.tianxiao.dal.pcAuthority.constant.PMasterType;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.PermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.Permission;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Deprecated
@Repository
public class PermissionDaoDaoImpl extends JdbcTemplateDaoSupport<Permission> implements PermissionDao {

    private static final Logger log = LoggerFactory.getLogger(PermissionDaoDaoImpl.class);

    @Override
    public List<Permission> findPermissionWithRoleType(Long roleType, String accessPMasterEnum) {
        // A null role type returns an empty list without touching the database.
        if(roleType == null){	
        	return Collections.emptyList();
        }
        
        log.info("begin to find all permisson for role Type : {} ", roleType);

        SingleSqlBuilder<Permission> builder = createSqlBuilder();
        // Restricts rows to the ROLE master code (1), so permissions granted to users are
        // excluded.
        builder.eq("pMaster", PMasterType.ROLE.type);
        builder.eq("pValue", roleType);
        // The access string is passed through unchanged, so a null argument goes straight into the
        // query condition.
        builder.eq("pAccess", accessPMasterEnum);
        List<Permission> permissions = queryList(builder);

        log.info("find permission's size for role : {} is : {}", roleType, permissions.size());

        return permissions;
    }

}
