/*
 * Pairs an orgId with collection and refund statistics; Lombok supplies setters, toString and
 * field-based equals/hashCode.
 */
package com.ixtavan.tianxiao.dal.statistic.dto;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@EqualsAndHashCode
public class TxFinanceStatistics {
    
    private Long orgId;
    /**
     * Created eagerly, so getters return non-null until a setter passes null.
     */
    private TxCollectionStatistics collectionStatistics = new TxCollectionStatistics();
    private TxRefundStatistics refundStatistics = new TxRefundStatistics();

	public Long getOrgId() {
		return orgId;
	}

	public TxCollectionStatistics getCollectionStatistics() {
		return collectionStatistics;
	}

	public TxRefundStatistics getRefundStatistics() {
		return refundStatistics;
	}
    
    
}
