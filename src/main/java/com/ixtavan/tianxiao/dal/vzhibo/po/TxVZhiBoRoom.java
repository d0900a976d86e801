/*
 * Maps one row of yunying.tx_vzhibo_room through the sqlbuilder annotations with Lombok @Data
 * accessors.
 */
package com.ixtavan.tianxiao.dal.vzhibo.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * The micro-live room of an org.
 */
@Data
@Entity
@Table(name = "tx_vzhibo_room", catalog = "yunying")
public class TxVZhiBoRoom {

    /**
     * The roomId that lessons and audience rows carry, and that listBuilder and getByRoomId match
     * on.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * name, avatar and description mirror the fields of the same names on lessons.
     */
    @Column(name = "name")
    private String name;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "description")
    private String description;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
