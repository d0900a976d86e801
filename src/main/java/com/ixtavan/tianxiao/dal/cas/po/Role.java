/*
 * Maps a row of cas.role to an id and a tag, with Lombok accessors.
 */
package com.ixtavan.tianxiao.dal.cas.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A CAS role, known by its tag.
 */
@Data
@Entity
@Table(name = "role", catalog = "cas")
public class Role {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "tag")
    private String tag;
}
