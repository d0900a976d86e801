package com.ixtavan.doorgod.dal.sys.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * An application signed on through DoorGod (e.g. points): appId is its key (enums.ClientType), domain the host
 * of the ERP API it calls.
 */
@Data
@Entity
@Table(name = "door_god_application", catalog = "common_component")
public class DoorGodApplication {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "app_id")
    private String appId;

    @Column(name = "domain")
    private String domain;
}
