/*
 * Contract for building a draw activity's share card for one organization.
 */
package com.ixtavan.tianxiao.biz.activity.service.draw;

import com.ixtavan.tianxiao.sal.activity.dto.ShareDto;

public interface ShareDrawActivityService {
    ShareDto getShareInfo(long activityId, long orgId);
}
