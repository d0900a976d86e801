/*
 * Maps a wx_courseware row in the yunying catalog, attaching a named file to a course of an org,
 * with Lombok @Data generating getters, setters and value equality.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A courseware file (cloud source) of a course.
 */
@Data
@Entity
@Table(name = "wx_courseware", catalog = "yunying")
public class WxCourseware {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    /**
     * Id of the cloud source record that holds the file; name and sort here are stored separately
     * from that record.
     */
    @Column(name = "source_id")
    private Long sourceId;

    @Column(name = "name")
    private String name;

    @Column(name = "sort")
    private Integer sort;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
