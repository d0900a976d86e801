/*
 * Maps a row of yunying.org_recommend_course linking an org to a course of a given type.
 * OrgRecommendCourseDaoImpl filters on orgId and isDeleted, and sorts by displayOrder.
 */
package com.ixtavan.tianxiao.dal.course.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A course recommended on an org's homepage; higher displayOrder first.
 */
@Data
@Entity
@Table(name = "org_recommend_course", catalog = "yunying")
public class OrgRecommendCourse {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;
    @Column(name = "org_id")
    private Integer orgId;
    /**
     * The lower-case field name courseid is what OrgRecommendCourseDaoImpl passes to its builders,
     * so renaming it changes those queries.
     */
    @Column(name = "course_id")
    private Integer courseid;
    /** CourseType code */
    @Column(name = "course_type")
    private Integer courseType;
    /**
     * Reset to 0 when the recommendation is removed.
     */
    @Column(name = "display_order")
    private Integer displayOrder;
    @Column(name = "is_deleted")
    private Integer isDeleted;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
