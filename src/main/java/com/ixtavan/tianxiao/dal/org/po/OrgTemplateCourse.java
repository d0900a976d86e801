/*
 * Maps a row of yunying.org_template_course, placing one course in a group of an org's home-page
 * template, with type, course type and status codes. All ids are Integer here, unlike the Long ids
 * of the tts tables.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * A course shown in a block of an org's home-page template.
 */
@Data
@Entity
@Table(name = "org_template_course", catalog = "yunying")
public class OrgTemplateCourse {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "group_id")
    private Integer groupId;

    /**
     * courseId is read together with courseType; the type codes are not defined in this class.
     */
    @Column(name = "course_type")
    private Integer courseType;

    @Column(name = "course_id")
    private Integer courseId;

    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
