/*
 * Declares a lookup that builds share details for an activity within an organization.
 */
package com.ixtavan.tianxiao.biz.marketing.activity.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;

public interface ShareActivityService {

  public ShareDto getShareInfo(long activityId, long orgId);

}
