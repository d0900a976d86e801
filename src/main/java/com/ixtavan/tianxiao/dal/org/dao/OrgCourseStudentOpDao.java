/*
 * Declares data access for OrgCourseStudentOp records, adding a list lookup by organization id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseStudentOp;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgCourseStudentOpDao extends CommonDao<OrgCourseStudentOp> {

	List<OrgCourseStudentOp> listByOrgId(Long orgId);

}
