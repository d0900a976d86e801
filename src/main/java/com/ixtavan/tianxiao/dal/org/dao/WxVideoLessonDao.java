/*
 * Typed CommonDao for WxVideoLesson with no added methods.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxVideoLesson;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface WxVideoLessonDao extends CommonDao<WxVideoLesson> {

}
