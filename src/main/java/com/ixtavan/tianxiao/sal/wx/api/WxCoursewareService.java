/*
 * Declares saving, deleting and listing courseware, with the list scoped to one org's course.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxCourseware;

import java.util.List;

public interface WxCoursewareService {

    void save(WxCourseware wxCourseware);
    void delete(WxCourseware wxCourseware);
    List<WxCourseware> listAllByCourseId(Long orgId, Long courseId);

}
