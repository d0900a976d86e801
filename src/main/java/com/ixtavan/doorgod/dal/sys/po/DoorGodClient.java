package com.ixtavan.doorgod.dal.sys.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A DoorGod client: one org in one application (appId is the door_god_application row id); an org has the
 * application's module when it has its client.
 */
@Data
@Entity
@Table(name = "door_god_client", catalog = "common_component")
public class DoorGodClient {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "app_id")
    private Long appId;

    @Column(name = "org_id")
    private Long orgId;
}
