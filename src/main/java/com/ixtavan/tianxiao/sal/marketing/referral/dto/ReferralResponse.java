/*
 * Builds the activity view returned to callers from a stored referral record and its gift list.
 * Property copying skips four timestamps, which are then set by hand as millisecond values. The
 * page and share links are derived from the configured domain. The inherited checkStatus runs
 * last, on the filled response.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import com.ixtavan.tianxiao.dal.activity.po.referral.GiftInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;

import java.util.List;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class ReferralResponse extends ReferralBaseInfo {

    private String orgName;

    private String orgLogo;

    private Long orgNumber;

    private String orgQrCodeUrl;

    private String shareUrl;

    private String url;

    private String orgWeiPage;

    private List<GiftInfo> gifts;


    /**
     * activityInfo po 属性映射
     *
     * @param activityInfo PO-> DTO
     * @param gifts 礼品列表
     * @return response dto
     */
    public static ReferralResponse buildResponse(ReferralInfo activityInfo, List<GiftInfo> gifts) {
        ReferralResponse response = new ReferralResponse();

        // The four time fields are excluded from copying and set below from getTime(), so a null
        // time on the record throws NullPointerException.
        BeanUtils.copyProperties(activityInfo, response, "startTime", "endTime", "createTime", "updateTime");
        response.setUpdateTime(activityInfo.getUpdateTime().getTime());
        response.setCreateTime(activityInfo.getCreateTime().getTime());
        response.setStartTime(activityInfo.getStartTime().getTime());
        response.setEndTime(activityInfo.getEndTime().getTime());

        // For activityId 42, shareUrl is DOMAIN + "/referral.html?activityId=42" and url is the
        // same string followed by "#!/".
        String url = Config.DOMAIN + "/referral.html?activityId=" + activityInfo.getActivityId();
        response.setUrl(url + "#!/");
        response.setShareUrl(url);
        response.setDelStatus(activityInfo.getDelStatus());
        response.setGifts(gifts);

        // checkStatus receives both the record and the finished response, so it runs after every
        // field above is set.
        checkStatus(activityInfo, response);
        return response;
    }

}
