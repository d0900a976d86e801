package com.ixtavan.tianxiao.dal.index.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * An app on the index page, grouped by groupId, shown from version on and when permissionCode is granted.
 */
@Data
@Entity
@Table(name = "tx_app_config", catalog = "yunying")
public class AppConfig {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "name")
    private String name;

    @Column(name = "group_id")
    private Integer groupId;

    @Column(name = "group_name")
    private String groupName;

    @Column(name = "permission_code")
    private Long permissionCode;

    @Column(name = "version")
    private String version;
}
