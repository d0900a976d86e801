/*
 * One key-value row of the yunying dictionary table; both columns are plain strings, and
 * GenericsConfiguration reads values by key through CommonDictDao and parses them with the
 * ConfigParser registered for that key.
 */
package com.ixtavan.tianxiao.dal.commons.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A configuration value stored under a key.
 */
@Data
@Entity
@Table(name = "tx_common_dict", catalog = "yunying")
public class CommonDict {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "dict_key")
    private String dictKey;

    @Column(name = "dict_value")
    private String dictValue;
}
