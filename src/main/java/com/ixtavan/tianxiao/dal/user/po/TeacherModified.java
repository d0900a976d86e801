/*
 * Maps one cdb.teacher_modified row to a Lombok @Data bean. It holds a subset of the Teacher
 * columns, with no mobile, nick name, branch, school age or long introduction.
 */
package com.ixtavan.tianxiao.dal.user.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * The edited copy of a teacher's profile on the main site (cdb), one per teacher user; avatar is a storage id.
 */
@Data
@Entity
@Table(name = "teacher_modified", catalog = "cdb")
public class TeacherModified {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * TeacherModifiedDaoImpl's only lookup filters on this and returns the lowest-id row for the
     * user.
     */
    @Column(name = "user_id")
    private Long userId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "real_name")
    private String realName;

    @Column(name = "sex")
    private Integer sex;

    @Column(name = "avatar")
    private Long avatar;

    @Column(name = "birthday")
    private Date birthday;

    @Column(name = "short_introduce")
    private String shortIntroduce;

    @Column(name = "other_info")
    private String otherInfo;

    @Column(name = "created_at")
    private Date createdAt;

    @Column(name = "updated_at")
    private Date updatedAt;
}
