/*
 * Declares one call that emits a points message of a given ProducePointType for an org, user and
 * counterpart.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.sal.common.constant.ProducePointType;

public interface PointsMsgService {
	void pointsMessage(ProducePointType pointType, Long orgId, Long userId, Long role, Long otherSideUserId,
			Integer status);
}
