/*
 * Maps one row of tx_account_msg_setting in the yunying catalog, found by orgId and cascadeId,
 * with the switch value and two timestamps. AccountMsgSettingDaoImpl sets both timestamps on
 * insert, and its update writes only msgSwitch and updateTime.
 */
package com.ixtavan.tianxiao.dal.push.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Message switch of an org account (cascadeId 0) or a cascade account.
 */
@Data
@Entity
@Table(name = "tx_account_msg_setting", catalog = "yunying")
public class AccountMsgSetting {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "cascade_id")
    private Integer cascadeId;

    /**
     * Holds a MsgSettingStatus value: 0 for closed, 1 for open.
     */
    @Column(name = "msg_switch")
    private Integer msgSwitch;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
