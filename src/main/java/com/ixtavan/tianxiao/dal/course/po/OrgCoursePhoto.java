/*
 * Maps a row of yunying.org_course_photo. OrgCoursePhotoDaoImpl filters on orgCourseId and orders
 * by createTime then id. No is_deleted column is mapped, so photos carry no deleted status here.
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
 * The cover photo of an org course.
 */
@Data
@Entity
@Table(name = "org_course_photo", catalog = "yunying")
public class OrgCoursePhoto {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_course_id")
    private Long orgCourseId;
    @Column(name = "storage_id")
    private Long storageId;
    @Column(name = "url")
    private String url;
    @Column(name = "create_time")
    private Date createTime;
}
