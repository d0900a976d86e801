package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxCourseware;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface WxCoursewareDao extends CommonDao<WxCourseware>  {
    /**
     * Returns a primitive int for one org and course, so the caller never gets null.
     */
    public int getCourseWareCount(Long orgId, Long courseId);
}
