/*
 * Declares data access for OrgCourseExtra records, adding a map lookup by course ids and a single
 * read and update keyed by course.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseExtra;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Map;

public interface OrgCourseExtraDao extends CommonDao<OrgCourseExtra> {

    Map<Long, OrgCourseExtra> queryMapByCourseIds(Collection<Long> courseIds);

    int updateByOrgCourseId(OrgCourseExtra extra);

    OrgCourseExtra getByOrgCourseId(Long orgId, Long courseId);

}
