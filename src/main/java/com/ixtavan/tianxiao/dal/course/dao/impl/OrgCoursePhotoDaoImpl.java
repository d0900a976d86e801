/*
 * Reads course photo rows through the shared JDBC DAO base. One query fetches the newest photo of
 * a single course, and the other fetches all photos of many courses in one IN query. Both build a
 * SingleSqlBuilder from createSqlBuilder, add conditions and ordering, then pass it to the
 * inherited methods to run.
 */
package com.ixtavan.tianxiao.dal.course.dao.impl;

import com.ixtavan.tianxiao.dal.course.dao.OrgCoursePhotoDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCoursePhoto;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * Cover photos of org courses (yunying.org_course_photo).
 */
@Repository
public class OrgCoursePhotoDaoImpl extends JdbcTemplateDaoSupport<OrgCoursePhoto> implements OrgCoursePhotoDao {

    public OrgCoursePhotoDaoImpl() {
        super(OrgCoursePhoto.class);
    }

    @Override
    public OrgCoursePhoto getLastAddPhoto(Long courseId) {
        SingleSqlBuilder<OrgCoursePhoto> builder = createSqlBuilder();
        builder.eq("orgCourseId", courseId);
        // Ties on createTime are broken by id, so of two photos with the same timestamp the one
        // with the higher id is taken.
        builder.desc("createTime", "id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<OrgCoursePhoto> queryByCourseIds(Collection<Long> courseIds) {
        // A null or empty collection returns early, so no IN clause without values is ever built.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgCoursePhoto> builder = createSqlBuilder();
        builder.in("orgCourseId", courseIds);
        builder.asc("createTime", "id");
        return queryList(builder);
    }
}
