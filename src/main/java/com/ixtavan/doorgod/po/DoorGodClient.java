package com.ixtavan.doorgod.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A DoorGod client: one org in one application. Clients with the same non-zero unionId share their data
 * (e.g. the question bank).
 */
@Data
@Entity
@Table(name = "door_god_client", catalog = "common_component")
public class DoorGodClient {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "union_id")
    private Long unionId;
}
