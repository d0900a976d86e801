/*
 * Queries the teacher-to-branch rows of one org through the SQL builder inherited from
 * JdbcTemplateDaoSupport. getBranchTeacher always filters on orgId and adds each other filter only
 * when its argument is given.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherBranchDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherBranch;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the branches (campuses) teachers belong to.
 */
@Repository
public class OrgTeacherBranchDaoImpl extends JdbcTemplateDaoSupport<OrgTeacherBranch> implements OrgTeacherBranchDao {

    public OrgTeacherBranchDaoImpl() {
        super(OrgTeacherBranch.class);
    }

    /**
     * The org's rows; a null branchId or type and an empty userIds leave that filter out.
     */
    @Override
    public List<OrgTeacherBranch> getBranchTeacher(Long orgId, Long branchId, Integer type, Collection<Long> userIds,
            String... columns) {
        // The columns argument narrows the select list given to the builder.
        SingleSqlBuilder<OrgTeacherBranch> builder = createSqlBuilder(columns);
        builder.eq("orgId", orgId);
        if (branchId != null) {
            builder.eq("branchId", branchId);
        }
        if (type != null) {
            builder.eq("type", type);
        }
        // An empty or null userIds adds no userId filter, so rows for all users match instead of
        // none.
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.in("userId", userIds);
        }
        return queryList(builder);
    }
}
