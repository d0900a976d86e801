/*
 * Declares OrgTeacherBranch data access: CommonDao operations plus one lookup filtered by org,
 * branch, type and user ids.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgTeacherBranch;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface OrgTeacherBranchDao extends CommonDao<OrgTeacherBranch>{
	List<OrgTeacherBranch> getBranchTeacher(Long orgId, Long branchId, Integer type, Collection<Long> userIds, String... columns);

}
