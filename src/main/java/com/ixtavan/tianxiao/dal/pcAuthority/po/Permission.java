/*
 * Maps one row of the tx_auth_permission table in the yunying catalog, and Lombok generates its
 * accessors.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

@Entity
@Data
@Table(name = "tx_auth_permission", catalog = "yunying")
public class Permission {
	
	@Id
	@GeneratedValue
	private Long id;
	
	@Column(name = "p_master")
	private Integer pMaster;
	
	@Column(name = "p_value")
	private Long pValue;
	
	@Column(name = "p_access")
	private String pAccess;
	
	@Column(name = "p_access_value")
	private Long pAccessValue;
	
	@Column(name = "p_operation")
	private Integer pOperation;

}
