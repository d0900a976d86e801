/*
 * One stored custom-field value of a student or a clue, mapped to yunying.tx_custom_field_value
 * with Lombok accessors. It links to its field definition through fieldId and keeps the field's
 * type beside the value.
 */
package com.ixtavan.tianxiao.dal.roster.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * The value (JSON) of a custom field for one student or one clue.
 */
@Data
@Entity
@Table(name = "tx_custom_field_value", catalog = "yunying")
public class CustomFieldValue {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "field_id")
    private Long fieldId;

    @Column(name = "field_type")
    private Integer fieldType;

    @Column(name = "student_id")
    private Long studentId;

    /**
     * Nothing here makes studentId and consultUserId exclusive, so a row can carry both owners or
     * neither.
     */
    @Column(name = "consult_user_id")
    private Long consultUserId;

    /**
     * The JSON arrives as a String and is neither parsed nor validated by this class.
     */
    @Column(name = "value")
    private String value;

    @Column(name = "search_value")
    private String searchValue;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
