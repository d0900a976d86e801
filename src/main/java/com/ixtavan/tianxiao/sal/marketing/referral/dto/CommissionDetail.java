/*
 * Flattens one referral record and its gift into a view object whose times are plain long values,
 * built by the static buildDto factory.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import com.ixtavan.tianxiao.dal.activity.po.referral.GiftInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class CommissionDetail {
    private long id;
    private String referralName;
    private String referralPhone;
    private long introduceTime;
    private long markTime;
    private GiftInfo gift;
    /**
     * Copies fields from the record and attaches the gift as given; a null createTime or markTime
     * on the record throws NullPointerException.
     */
    public static CommissionDetail buildDto(ReferralRecord rr, GiftInfo giftInfo){
    	CommissionDetail cd = new CommissionDetail();
    	cd.setId(rr.getId());
    	cd.setIntroduceTime(rr.getCreateTime().getTime());
    	cd.setMarkTime(rr.getMarkTime().getTime());
    	cd.setReferralName(rr.getReferralName());
    	cd.setReferralPhone(rr.getReferralPhone());
    	cd.setGift(giftInfo);
    	return cd;
    }
}
