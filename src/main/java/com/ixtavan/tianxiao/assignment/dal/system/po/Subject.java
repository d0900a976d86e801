/*
 * Maps one row of assignment_subject to a Lombok bean; SubjectType rows hang under it through
 * subjectId, and SubjectDto.parseToDto groups them per subject id.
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
 * A subject (first-level category of the question bank) of a client.
 */
@Data
@Entity
@Table(name = "assignment_subject", catalog = "common_component")
public class Subject {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "client_id")
    private Long clientId;

    @Column(name = "name")
    private String name;

    /**
     * Delete flag, as on the other entities; Subject keeps no updateTime or operatorId.
     */
    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;
}
