/*
 * Maps a row of yunying.tx_org_version_consult onto a Lombok @Data bean: an org, an applyType
 * code, an applyDate and an insert time.
 */
package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_org_version_consult", catalog = "yunying")
public class TxOrgVersionConsult {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "apply_type")
    private Integer applyType;

    /**
     * applyDate and createTime are separate columns, so the recorded application date need not
     * equal the insert time.
     */
    @Column(name = "apply_date")
    private Date applyDate;

    @Column(name = "create_time")
    private Date createTime;
}
