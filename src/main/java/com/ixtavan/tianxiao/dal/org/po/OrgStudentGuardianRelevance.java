/*
 * Maps one row of yunying.org_student_guardian_relevance onto a Lombok bean: a guardian's name,
 * mobile and relation code for one student of one org.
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
 * A guardian (parent) of a student, with the guardian's mobile.
 */
@Data
@Entity
@Table(name = "org_student_guardian_relevance", catalog = "yunying")
public class OrgStudentGuardianRelevance {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "name")
    private String name;

    @Column(name = "mobile")
    private String mobile;

    /**
     * The relation is an Integer code whose values are not defined in this class.
     */
    @Column(name = "relation")
    private Integer relation;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
