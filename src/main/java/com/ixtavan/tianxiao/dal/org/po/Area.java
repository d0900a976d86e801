package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A region (province, city, county by level) with its full name and short name (bname).
 */
@Data
@Entity
@Table(name = "area", catalog = "yunying")
public class Area {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "pid")
    private Long pid;

    @Column(name = "name")
    private String name;

    @Column(name = "bname")
    private String bname;

    @Column(name = "level")
    private Integer level;
}
