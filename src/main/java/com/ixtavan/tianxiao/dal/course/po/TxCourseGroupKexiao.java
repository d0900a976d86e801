/*
 * Maps a row of yunying.tx_course_group_kexiao. Each row holds an org id, a course type name, a
 * kexiao amount stored as a whole Long and a start time. Lombok generates the accessors.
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
 * Kexiao money per org, course group name and lesson start.
 */
@Data
@Entity
@Table(name = "tx_course_group_kexiao", catalog = "yunying")
public class TxCourseGroupKexiao {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "course_type_name")
    private String courseTypeName;
    @Column(name = "kexiao")
    private Long kexiao;
    @Column(name = "start_time")
    private Date startTime;
}
