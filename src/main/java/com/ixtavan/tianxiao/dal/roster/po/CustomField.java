/*
 * A persisted definition of one form field of an org, mapped to yunying.tx_custom_field by the
 * sqlbuilder annotations, with accessors generated by Lombok. Its id is the value that the option
 * rows refer to through parentId. Nothing in the class checks the values it holds.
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
 * A field of the org's student/clue form; systemFieldNum is -1 for a custom field, else the system field number.
 */
@Data
@Entity
@Table(name = "tx_custom_field", catalog = "yunying")
public class CustomField {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "name")
    private String name;

    @Column(name = "label")
    private String label;

    @Column(name = "type")
    private Integer type;

    @Column(name = "section_id")
    private Integer sectionId;

    @Column(name = "sorted")
    private Integer sorted;

    /**
     * is_required, is_paused and is_used are plain Integers with no check or default here. Any
     * number, or null, is stored as given.
     */
    @Column(name = "is_required")
    private Integer isRequired;

    @Column(name = "is_paused")
    private Integer isPaused;

    @Column(name = "is_used")
    private Integer isUsed;

    /**
     * For example, a custom field stores -1 here, while a system field stores its own system
     * number.
     */
    @Column(name = "system_field_num")
    private Integer systemFieldNum;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
