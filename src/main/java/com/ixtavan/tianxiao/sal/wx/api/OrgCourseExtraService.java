/*
 * Declares saving a course's extra data and loading it keyed by course id.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseExtra;

import java.util.Collection;
import java.util.Map;

public interface OrgCourseExtraService {

    void save(OrgCourseExtra courseExtra);

    Map<Long, OrgCourseExtra> queryMapByCourseIds(Collection<Long> courseIds);
}
