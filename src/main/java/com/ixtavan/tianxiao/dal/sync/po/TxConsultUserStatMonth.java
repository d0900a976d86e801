/*
 * Maps tx_consult_user_stat_month in the yunying catalog; TxConsultUserStatMonthDaoImpl counts and
 * pages these rows by status, sourceType and a createTime window.
 */
package com.ixtavan.tianxiao.dal.sync.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Monthly enrollment stage of a clue/user of an org, per source.
 */
@Data
@Entity
@Table(name = "tx_consult_user_stat_month", catalog = "yunying")
public class TxConsultUserStatMonth {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "consult_user_id")
    private Long consultUserId;

    /**
     * Matched exactly by getTxConsultStatByQuery, which takes 0 where there is no user.
     */
    @Column(name = "user_id")
    private Long userId;

    /**
     * Compared with the value of EncrollmentTypeEnum.BAOMING to split signed-up rows from the
     * rest.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "source_type")
    private Integer sourceType;

    @Column(name = "number")
    private Integer number;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
