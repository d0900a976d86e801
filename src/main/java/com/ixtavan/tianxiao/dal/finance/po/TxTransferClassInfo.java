/*
 * Maps one row of the yunying catalog's tx_transfer_class_info table to an object through the
 * sqlbuilder annotations: Entity and Table name the table, and each field's Column gives its
 * column name. Lombok's Data generates getters, setters, equals, hashCode and toString from these
 * fields.
 */
package com.ixtavan.tianxiao.dal.finance.po;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * 
 * 转班明细表
 *
 */
@Entity
@Table(name="tx_transfer_class_info", catalog="yunying")
@Data
public class TxTransferClassInfo extends BaseDto { 

	/**
	 * The primary key is marked with GeneratedValue, not as a value callers are expected to fill
	 * in.
	 */
	@Id
    @GeneratedValue
    @Column(name="id")
    private Long id;
    
    @Column(name="org_id")
    private Long orgId;
    
    @Column(name="transfer_number")
    private Long transferNumber;
    
    @Column(name="student_id")
    private Long studentId;
    
    @Column(name="user_id")
    private Long userId;
    
    @Column(name="transfer_out_class_id")
    private Long transferOutClassId;
    
    @Column(name="transfer_in_purchase_id")
    private Long transferInPurchaseId;
    
    @Column(name="need_quit_class")
    private Integer needQuitClass;
    
    @Column(name="charge_unit")
    private Integer chargeUnit;
    
    /**
     * The count and money fields start at zero, not null, so a new object holds 0 for these
     * columns unless they are set.
     */
    @Column(name="lesson_count")
    private Integer lessonCount=0;
    
    @Column(name="lesson_money")
    private Long lessonMoney=0L;
    
    @Column(name="out_left_count")
    private Integer outLeftCount=0;
    
    @Column(name="out_left_money")
    private Long outLeftMoney = 0L;
    
    @Column(name="in_left_count")
    private Integer inLeftCount=0;
    
    @Column(name="in_left_money")
    private Long inLeftMoney=0L;
    
    /**
     * The status, cascade and time fields have no default and stay null until set.
     */
    @Column(name="status")
    private Integer status;
    
    @Column(name="cascade_id")
    private Integer cascadeId;
    
    @Column(name="create_time")
    private Date createTime;
}
