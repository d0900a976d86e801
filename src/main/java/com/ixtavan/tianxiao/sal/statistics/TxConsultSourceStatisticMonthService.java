/*
 * Declares one save operation for an org, consult user, source type and number.
 */
package com.ixtavan.tianxiao.sal.statistics;

public interface TxConsultSourceStatisticMonthService {

    Long saveTxConsultSourceStatisticMonth(Long orgId, Long consultUserId, Integer sourceType, Integer number);
}
