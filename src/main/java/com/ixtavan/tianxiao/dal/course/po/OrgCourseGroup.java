/*
 * Maps one row of yunying.org_course_group to fields through the sqlbuilder annotations, with
 * Lombok generating accessors, equals and hashCode. The id is generated on insert. isDeleted holds
 * an integer status rather than a boolean, and displayOrder is an integer sort key.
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
 * A course group (category) of an org.
 */
@Data
@Entity
@Table(name = "org_course_group", catalog = "yunying")
public class OrgCourseGroup {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;
    @Column(name = "org_id")
    private Integer orgId;
    @Column(name = "name")
    private String name;
    @Column(name = "subject")
    private String subject;
    @Column(name = "link_id")
    private Long linkId;
    @Column(name = "display_order")
    private Integer displayOrder;
    @Column(name = "is_deleted")
    private Integer isDeleted;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
