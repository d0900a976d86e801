/*
 * Declares reads and writes for referral records: single records by id or by referral phone,
 * listings by time window or by page, and per-activity counts of referrals, brokers and records
 * awaiting payment.
 */
package com.ixtavan.tianxiao.dal.activity.dao.referral;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ReferralRecordDao {
	List<ReferralRecord> selectRecordsByTime(Long activityId, Date start, Date end);

	ReferralRecord selectRecordById(long id);

	void updateReferralRecord(ReferralRecord referralRecord);

	void addReferralRecord(ReferralRecord referralRecord);

	/**
	 * This lookup is not limited to one activity; it matches on the phone alone.
	 */
	ReferralRecord selectByReferralPhone(String phone);

	/**
	 * Counts records for an activity and broker phone in the given time window.
	 */
	int selectCountByBrokerAndTime(Long activityId, String brokerPhone, Date start, Date end);

    List<ReferralRecord> selectRecordsByPage(long activityId, PageInfo pageInfo);

    List<ReferralRecord> selectBrokersByActivityId(long activityId, PageInfo pageInfo);

	Map<Long, Integer> listReferrals(List<Long> activityIds);

    Integer getReferralTotal(List<Long> activityIds, Date startTime, Date endTime);

    Integer getBrokerTotal(List<Long> activityIds, Date startTime, Date endTime);

	Map<Long, Integer> listBrokerCount(List<Long> activityIds);

	Map<Long, Integer> listToPayCount(List<Long> activityIds);

	/**
	 * Lists broker records for one activity, filtered by broker phone and payment state inside a
	 * time window; paymentState is a primitive int, so it cannot be null.
	 */
	List<ReferralRecord> selectBrokersByTime(long activityId, String brokerPhone, int paymentState, Date start, Date end);
	/**
	 * Unlike selectBrokersByTime, payupState here is an Integer, so callers may pass null, and
	 * results are paged through PageInfo.
	 */
	List<ReferralRecord> selectReferralRecordDetail(long activityId, String brokerPhone, Integer payupState, Date start, Date end, PageInfo page);

}
