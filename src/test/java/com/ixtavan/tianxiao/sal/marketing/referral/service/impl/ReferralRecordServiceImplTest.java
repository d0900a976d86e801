/*
 * Covers the referral service around one ReferralInfo activity per test. addReferralRecord returns
 * SUCCESS for a valid record. It returns other codes for a repeated referral phone, a closed, not
 * yet started or ended activity, an unknown activity, or a broker past 14 referrals. Gifts saved
 * through GiftInfoDao are marked on a record with setBrokerGift, summed per month by
 * getCommissionListByMonth, and settled with settleReferralByMonth, after which marking the record
 * again is refused. The last test pins how gift descriptions add up to the monthly total.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.activity.dao.referral.GiftInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.referral.ReferralInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.referral.GiftInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ResultType;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.CommissionListDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralCustomer;
import com.ixtavan.tianxiao.sal.marketing.referral.enums.ReferralCode;
import com.ixtavan.tianxiao.sal.marketing.referral.service.ReferralRecordService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Referrals: a broker's referral recorded and listed, the rules that refuse one, and the broker's gift marked,
 * settled and summed per month.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReferralRecordServiceImplTest {

    /**
     * Milliseconds in a day, used for the activity windows.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private ReferralRecordService referralRecordService;
    @Autowired
    private ReferralInfoDao referralInfoDao;
    @Autowired
    private GiftInfoDao giftInfoDao;

    /**
     * Ten-digit random ids, also used as unknown activity ids and inside referral phones.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * The window starts startOffset ms from now and lasts two days. -DAY runs from yesterday to
     * tomorrow, DAY starts tomorrow, and -3 × DAY ended yesterday.
     */
    private long activity(long orgId, int status, long startOffset) {
        ReferralInfo info = new ReferralInfo();
        info.setOrgId(orgId);
        info.setTitle("推荐有礼");
        info.setTemplateId(1L);
        info.setStartTime(new Date(System.currentTimeMillis() + startOffset));
        info.setEndTime(new Date(System.currentTimeMillis() + startOffset + 2 * DAY));
        info.setStatus(status);
        info.setDelStatus(0);
        return referralInfoDao.saveReferral(info);
    }

    /**
     * Every record shares the broker name and account. The referral phone is 1 followed by a
     * ten-digit random id, giving eleven digits, so two records repeat a phone only when a test
     * sets it.
     */
    private static ReferralRecord record(long activityId, String brokerPhone) {
        ReferralRecord record = new ReferralRecord();
        record.setActivityId(activityId);
        record.setBrokerName("老王");
        record.setBrokerPhone(brokerPhone);
        record.setAccountNum("wang@pay");
        record.setReferralName("小李");
        record.setReferralPhone("1" + id());
        return record;
    }

    @Test
    void aReferralIsRecordedAndListed() {
        long activityId = activity(id(), 1, -DAY);
        ReferralRecord record = record(activityId, "13800000001");
        assertEquals(ReferralCode.SUCCESS, referralRecordService.addReferralRecord(record));

        List<ReferralCustomer> customers = referralRecordService.getCustomerListByActivityId(activityId, null);
        assertEquals(1, customers.size());
        assertEquals(record.getReferralPhone(), customers.get(0).getReferralPhone());
        // The test expects status 2 for a freshly recorded referral.
        assertEquals(2, customers.get(0).getStatus());
        assertEquals("wang@pay", referralRecordService.getBrokerList(activityId, null).get(0).getAccountNum());
    }

    @Test
    void referralsAreRefusedWhenRepeatedClosedOutOfTimeOrFlooding() {
        long orgId = id();
        long running = activity(orgId, 1, -DAY);
        ReferralRecord first = record(running, "13800000002");
        referralRecordService.addReferralRecord(first);
        ReferralRecord again = record(running, "13800000003");
        // A second broker sending an already recorded referral phone must get REPEAT.
        again.setReferralPhone(first.getReferralPhone());
        assertEquals(ReferralCode.REPEAT, referralRecordService.addReferralRecord(again));
        // Each refusal uses a new activity of the same org: status 0 gives CLOSED, a start a day
        // ahead gives NOT_START, a window that ended yesterday gives IS_END, and an id with no
        // activity gives FAIL.
        assertEquals(ReferralCode.CLOSED, referralRecordService.addReferralRecord(record(activity(orgId, 0, -DAY), "13800000002")));
        assertEquals(ReferralCode.NOT_START, referralRecordService.addReferralRecord(record(activity(orgId, 1, DAY), "13800000002")));
        assertEquals(ReferralCode.IS_END, referralRecordService.addReferralRecord(record(activity(orgId, 1, -3 * DAY), "13800000002")));
        assertEquals(ReferralCode.FAIL, referralRecordService.addReferralRecord(record(id(), "13800000002")));

        // Counting the first record, this broker reaches 14 accepted referrals in the running
        // activity. The 15th is refused as EVIL, while a different broker is still accepted.
        for (int i = 1; i < 14; i++) {
            assertEquals(ReferralCode.SUCCESS, referralRecordService.addReferralRecord(record(running, "13800000002")));
        }
        assertEquals(ReferralCode.EVIL, referralRecordService.addReferralRecord(record(running, "13800000002")));
        assertEquals(ReferralCode.SUCCESS, referralRecordService.addReferralRecord(record(running, "13800000004")));
    }

    @Test
    void aBrokersGiftIsMarkedSettledAndSummedForTheMonth() {
        long orgId = id();
        long activityId = activity(orgId, 1, -DAY);
        ReferralRecord record = record(activityId, "13800000005");
        referralRecordService.addReferralRecord(record);
        GiftInfo gift = new GiftInfo();
        gift.setActivityId(activityId);
        gift.setType(1);
        gift.setGiftDesc("50");
        gift.setIntroduceWayDesc("介绍报名");
        giftInfoDao.save(gift);

        // Marking must fail when the given org does not own the activity and succeed for the
        // owning org.
        assertEquals(ResultType.FAIL, referralRecordService.setBrokerGift(record.getId(), gift.getId(), orgId + 1).getRetType());
        assertEquals(ResultType.SUCC, referralRecordService.setBrokerGift(record.getId(), gift.getId(), orgId).getRetType());
        // Month key as yyyy-MM of the current date, matching the records just made.
        String month = DateUtil.getStrByDateFormate(new Date(), "yyyy-MM");
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(10);
        // Status argument 2 is expected to total the marked but unsettled gift: 50, taken from its
        // description.
        assertEquals(Integer.valueOf(50), referralRecordService.getCommissionListByMonth(activityId, month, 2, page).getTotalAmount());

        // Settling this broker's month moves the record to the list read with status 1, and a
        // settled record cannot be marked again.
        referralRecordService.settleReferralByMonth(activityId, "13800000005", month);
        CommissionListDto settled = referralRecordService.getCommissionListByMonth(activityId, month, 1, page);
        assertEquals(1, settled.getList().size());
        assertEquals("13800000005", settled.getList().get(0).getBrokerPhone());
        assertEquals("该记录已结算，不能再标记", referralRecordService.setBrokerGift(record.getId(), gift.getId(), orgId).getRetDesc());
    }

    @Test
    void commissionTotalsTruncateFractionsAndSkipNonNumericGifts() {
        long orgId = id();
        long activityId = activity(orgId, 1, -DAY);
        // Broker and gift-description pairs; the second broker gets two gifts, one with a
        // non-numeric description.
        String[][] marks = {{"13800000006", "12.5"}, {"13800000007", "50"}, {"13800000007", "30元"}};
        for (String[] mark : marks) {
            ReferralRecord record = record(activityId, mark[0]);
            referralRecordService.addReferralRecord(record);
            GiftInfo gift = new GiftInfo();
            gift.setActivityId(activityId);
            gift.setType(1);
            gift.setGiftDesc(mark[1]);
            giftInfoDao.save(gift);
            referralRecordService.setBrokerGift(record.getId(), gift.getId(), orgId);
        }
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(10);
        String month = DateUtil.getStrByDateFormate(new Date(), "yyyy-MM");
        // 12.5 and 50 add to 62 once the fraction is dropped, and 30元 adds nothing, so the total
        // is 62.
        assertEquals(Integer.valueOf(62), referralRecordService.getCommissionListByMonth(activityId, month, 2, page).getTotalAmount());
    }
}
