/*
 * Maps one row of yunying.tx_sms. The columns orgId, businessId, businessType, configDigesType and
 * createTime are the ones TxSmsDaoImpl filters or groups on.
 */
package com.ixtavan.tianxiao.dal.msg.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * One SMS sent for an org's business.
 */
@Data
@Entity
@Table(name = "tx_sms", catalog = "yunying")
public class TxSms {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * Grouping key of getOrgTxSmsCount.
     */
    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "business_id")
    private Integer businessId;

    @Column(name = "business_type")
    private Integer businessType;

    @Column(name = "config_diges_type")
    private Integer configDigesType;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "content")
    private String content;

    @Column(name = "status")
    private Integer status;

    /**
     * Both range filters in TxSmsDaoImpl work on this column, inclusive at both ends.
     */
    @Column(name = "create_time")
    private Date createTime;
}
