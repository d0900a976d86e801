/*
 * Data access for recommended-teacher records, adding one refresh operation keyed by org id and
 * teacher id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgREcommendTeacher;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgRecommendTeacherDao extends CommonDao<OrgREcommendTeacher> {

	void refreshOrgRecommendTeacher(Long orgId, Long teacherId);

}
