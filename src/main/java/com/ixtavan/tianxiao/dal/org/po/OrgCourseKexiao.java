package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * Kexiao money of a course (type 0) or class (type 1) of an org on one day (startTime is the day).
 */
@Data
@Entity
@Table(name = "tx_org_course_kexiao", catalog = "yunying")
public class OrgCourseKexiao {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "course_type_name")
    private String courseTypeName;

    @Column(name = "kexiao")
    private Long kexiao;

    @Column(name = "start_time")
    private Date startTime;

}
