/*
 * Maps one row of assignment_subject_type, a second-level category under a Subject, to a Lombok
 * bean; questions refer to it through Question.subjectTypeId.
 */
package com.ixtavan.tianxiao.assignment.dal.system.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A knowledge point (second-level category) of a subject.
 */
@Data
@Entity
@Table(name = "assignment_subject_type", catalog = "common_component")
public class SubjectType {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "client_id")
    private Long clientId;

    /**
     * Id of the parent subject; SubjectDto.parseToDto expects the knowledge points grouped by this
     * value.
     */
    @Column(name = "subject_id")
    private Long subjectId;

    @Column(name = "name")
    private String name;

    @Column(name = "creator_id")
    private Long creatorId;

    @Column(name = "operator_id")
    private Long operatorId;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
