package com.ixtavan.tianxiao.dal.composite.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A city of the main site (by its area id), with the sub-domain of its city site ("bj" for bj.<site>).
 */
@Data
@Entity
@Table(name = "city", catalog = "yunying")
public class City {

    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "name")
    private String name;

    @Column(name = "domain")
    private String domain;
}
