/*
 * Declares how share details are built for a draw activity in an organization.
 */
package com.ixtavan.tianxiao.biz.marketing.draw.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;

public interface ShareDrawActivityService {

    public ShareDto getShareInfo(long activityId, long orgId);

}
