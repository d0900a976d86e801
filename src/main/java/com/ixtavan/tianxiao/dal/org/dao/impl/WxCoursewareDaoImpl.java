/*
 * Counts the courseware rows of one course within an org, using a count query built with the
 * shared SQL builder.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxCoursewareDao;
import com.ixtavan.tianxiao.dal.org.po.WxCourseware;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class WxCoursewareDaoImpl extends JdbcTemplateDaoSupport<WxCourseware> implements WxCoursewareDao {


    /**
     * Counts ids matching both orgId and courseId. A null result from the query is turned into 0,
     * so callers always get a plain int.
     */
    @Override
    public int getCourseWareCount(Long orgId, Long courseId) {
        SingleSqlBuilder<WxCourseware> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        builder.count("id", "count");
        Integer count = this.queryForObject(builder, Integer.class);
        return count != null ? count : 0;
    }

}
