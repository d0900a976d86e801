/*
 * Implements those lookups with the support base class. The two list methods add conditions to a
 * SingleSqlBuilder it creates and run them through queryList. The count runs hand-written SQL with
 * named parameters on the base class's named JDBC template.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentGuardianRelevanceDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentGuardianRelevance;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgStudentGuardianRelevanceDaoImpl extends JdbcTemplateDaoSupport<OrgStudentGuardianRelevance> implements OrgStudentGuardianRelevanceDao {
    
    @Override
    public Collection<OrgStudentGuardianRelevance> listByOrgIdsAndMobile(Collection<Long> orgIds, String mobile) {
        // A null or empty organisation set returns an empty list without querying, so no IN
        // condition with no values is built.
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgStudentGuardianRelevance> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.eq("mobile", mobile);
        return queryList(builder);
    }
    
    @Override
    public Collection<OrgStudentGuardianRelevance> listByStudentId(Long orgId, Long studentId) {
        SingleSqlBuilder<OrgStudentGuardianRelevance> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("studentId", studentId);
        return queryList(builder);
    }

	@Override
	public int countByStudentId(Long orgId, Long studentId) {
		// The :orgId and :studentId placeholders are bound from the map below. count(1) yields one
		// row even when nothing matches, giving 0.
		String sql = "select count(1) from yunying.org_student_guardian_relevance where org_id=:orgId and student_id=:studentId";
		Map<String, Object> params = Maps.newHashMap();
		 params.put("orgId", orgId);
		 params.put("studentId", studentId);
		 Integer result = getNamedJdbcTemplate().queryForObject(sql, params, int.class);
		// A null result is mapped to 0.
		return null != result ? result.intValue() : 0;
	}
}
