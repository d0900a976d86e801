/*
 * Declares draw-activity operations: creating an activity, exporting its user and winner lists,
 * running a draw for a WeChat open id with fill-in data and a target open id, giving share data,
 * rendering, looking up a prize by draw id, and deleting an activity.
 */
package com.ixtavan.tianxiao.biz.marketing.draw.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityBase;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRenderDto;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawResult;

import java.util.Map;

public interface BizDrawActivityService {



    DrawActivityBase addDrawActivity(DrawActivityRequest drawActivityRequest);

    /**
     * Both exports take the same request type and return an Integer paired with a String.
     */
    TwoTuple<Integer, String> exportUserList(DrawActivityRequest drawActivityRequest);
    TwoTuple<Integer, String> exportWinnerList(DrawActivityRequest drawActivityRequest);


    /**
     * The open ids and fillInfoJson are Strings here, while activityId is a long.
     */
    DrawResult draw(long activityId, String wechatOpenId, String fillInfoJson, String targetOpenId);

    /**
     * The argument order is (activityId, orgId), as in BizActivityService.getShareInfo.
     */
    ShareDto getShareInfo(long activityId, long orgId);

    DrawActivityRenderDto renderDrawActivity(DrawActivityRequest drawActivityRequest);

    Map<String, Object> getPrize(Long drawId);

    void deleteDrawActivity(Long activityId);
}
