/*
 * Holds an orgId with collection and refund statistics, while Lombok generates setters, toString
 * and equals/hashCode over every field.
 */
package com.ixtavan.tianxiao.dal.statistic.dto;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@EqualsAndHashCode
public class TxSignupRecordStatistics {
    
    private Long orgId;
    private TxCollectionStatistics collectionStatistics = new TxCollectionStatistics();
    private TxRefundStatistics refundStatistics = new TxRefundStatistics();

	public Long getOrgId() {
		return orgId;
	}

	/**
	 * Returns the held instance itself, so changes made through it show here.
	 */
	public TxCollectionStatistics getCollectionStatistics() {
		return collectionStatistics;
	}

	public TxRefundStatistics getRefundStatistics() {
		return refundStatistics;
	}
    
    
}
