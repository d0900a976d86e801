/*
 * Spring repository for WxVideoLesson rows with no queries of its own; all access goes through the
 * inherited JdbcTemplateDaoSupport methods.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxVideoLessonDao;
import com.ixtavan.tianxiao.dal.org.po.WxVideoLesson;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class WxVideoLessonDaoImpl extends JdbcTemplateDaoSupport<WxVideoLesson> implements WxVideoLessonDao {

}
