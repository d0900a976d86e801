/*
 * Lombok @Data record of one row of the org_wechat_qrcode_scene table in the yunying catalog. Each
 * field is bound by @Column to its column, and the id is generated on insert. No logic.
 */
package com.ixtavan.tianxiao.dal.wechat.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A QR code scene: what (biz) and whom (role) a scanned code stands for.
 */
@Data
@Entity
@Table(name = "org_wechat_qrcode_scene", catalog = "yunying")
public class QRCodeScene {

    /**
     * The generated id is the row's only key; the row keeps no account or org column.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "biz_type")
    private Integer bizType;

    @Column(name = "biz_id")
    private Integer bizId;

    @Column(name = "role_type")
    private Integer roleType;

    @Column(name = "role_id")
    private Integer roleId;

    @Column(name = "role_str")
    private String roleStr;

    /**
     * There is only a create time; the record carries no update time.
     */
    @Column(name = "create_time")
    private Date createTime;
}
