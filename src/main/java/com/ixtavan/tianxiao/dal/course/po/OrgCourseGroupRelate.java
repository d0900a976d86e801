/*
 * Maps a row of yunying.org_course_group_relate, which places one course in one course group with
 * its own displayOrder and integer isDeleted status. The course is identified by courseId together
 * with courseType, since the same id can stand for different course kinds.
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
 * A course in a course group.
 */
@Data
@Entity
@Table(name = "org_course_group_relate", catalog = "yunying")
public class OrgCourseGroupRelate {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    /**
     * Integer, matching the Integer id of OrgCourseGroup.
     */
    @Column(name = "course_group_id")
    private Integer courseGroupId;
    @Column(name = "course_id")
    private Long courseId;
    /** CourseType code */
    @Column(name = "course_type")
    private Integer courseType;
    @Column(name = "display_order")
    private Integer displayOrder;
    @Column(name = "is_deleted")
    private Integer isDeleted;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
