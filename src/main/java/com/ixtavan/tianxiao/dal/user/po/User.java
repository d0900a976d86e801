package com.ixtavan.tianxiao.dal.user.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A user of the main site (cdb): students and teachers, with the user number shown to people.
 */
@Data
@Entity
@Table(name = "user", catalog = "cdb")
public class User {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "number")
    private Long number;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "name")
    private String name;
}
