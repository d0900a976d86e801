/*
 * Declares operations on the referral records of one activity. It pages customers and brokers,
 * assigns a gift to a record, and adds records. It also lists, details and settles brokers'
 * commissions by month.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ResultWrapper;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.BrokerDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.CommissionDetail;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.CommissionListDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralCustomer;
import com.ixtavan.tianxiao.sal.marketing.referral.enums.ReferralCode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface ReferralRecordService {

    List<ReferralCustomer> getCustomerListByActivityId(long activityId, PageInfo pageInfo);

    List<BrokerDto> getBrokerList(long activityId, PageInfo pageInfo);

    /**
     * The organisation id is passed along with the record and gift ids, and the result comes back
     * inside a ResultWrapper.
     */
    ResultWrapper<ReferralRecord> setBrokerGift(long recordId, long giftId, long orgId);

    /**
     * Reports the submission result as a ReferralCode, such as REPEAT or IS_END, rather than
     * throwing.
     */
    ReferralCode addReferralRecord(ReferralRecord referralRecord);

    /**
     * The month is passed as a string and must be in the format the implementation parses.
     */
    void settleReferralByMonth(long activityId, String brokerPhone, String month);

    /**
     * Takes the same month string as settlement, and status is a plain int here. The detail query
     * below takes a nullable Integer.
     */
    CommissionListDto getCommissionListByMonth(long activityId, String month, int status, PageDto pageDto);

    /**
     * Pages with PageInfo, while the commission list pages with the sql builder's PageDto.
     */
    List<CommissionDetail> referralRecordDetail(long activityId, long orgId, String brokerPhone, String month, Integer status, PageInfo pageInfo);
}
