package com.ixtavan.doorgod.dal.sys.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A DoorGod (single sign-on) user of one client: userId is the user's id in the client's own system (e.g. the
 * ERP student id), id the DoorGod row id.
 */
@Data
@Entity
@Table(name = "door_god_user", catalog = "common_component")
public class DoorGodUser {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "client_id")
    private Long clientId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "user_mobile")
    private String userMobile;

    @Column(name = "cover")
    private String cover;

    @Column(name = "user_role")
    private Integer userRole;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
