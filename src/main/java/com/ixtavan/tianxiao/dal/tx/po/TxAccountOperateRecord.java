/*
 * Row mapping for the yunying.tx_account_operate_record table: Lombok @Data generates accessors,
 * equals, hashCode and toString, and the sqlbuilder annotations bind each field to the column
 * named in its @Column, with id as the key marked for generation.
 */
package com.ixtavan.tianxiao.dal.tx.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

@Data
@Table(catalog = "yunying", name = "tx_account_operate_record")
@Entity
public class TxAccountOperateRecord {
	@Id
	@GeneratedValue
	private Integer id;

	@Column(name = "op_time")
	private Date opTime;

	@Column(name = "op_account")
	private String opAccount;

	@Column(name = "op_type")
	private Integer opType;

	@Column(name = "op_detail")
	private String opDetail;

	@Column(name = "op_org_id")
	private Integer opOrgId;
}
