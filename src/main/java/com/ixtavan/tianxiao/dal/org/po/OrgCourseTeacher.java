package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * A teacher (user id) of an org course.
 */
@Data
@Entity
@Table(name = "org_course_teacher", catalog = "cdb")
public class OrgCourseTeacher {
    /** status of a teacher's course link: shown. */
    public static final Integer normal = 0;
    /** status of a teacher's course link: the teacher was removed but has class records. */
    public static final Integer softDelWithClassRecord = 1;

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "org_course_id")
    private Long orgCourseId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
