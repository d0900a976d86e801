/*
 * Maps the same yunying.org_students table as OrgStudent, but only its identity, name, mobile,
 * delete-status and time columns. Column names must stay in step with OrgStudent, because both
 * classes point at one table.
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
 * A narrower mapping of yunying.org_students (see OrgStudent), used by OrgStudentsDao.
 */
@Data
@Entity
@Table(name = "org_students", catalog = "yunying")
public class OrgStudents {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "user_id")
    private Long userId;

    /**
     * As in OrgStudent, the field is name while the column is student_name.
     */
    @Column(name = "student_name")
    private String name;

    @Column(name = "nick_name")
    private String nickName;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "show_mobile")
    private String showMobile;

    @Column(name = "parent_mobile")
    private String parentMobile;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
