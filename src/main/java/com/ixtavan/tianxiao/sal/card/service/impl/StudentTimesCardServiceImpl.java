/*
 * Lists a student's times cards, extends a card's end date within the organization's limits, edits
 * remarks in bulk, builds a paged and searchable list of cards with student details, and returns
 * the data for one card's sign-in QR code. Card rows come from the purchase DAO, sign counts and
 * last sign times from the sign DAO, and student fields from the student DAO; these are joined in
 * memory by card id and student id. Both list paths first take a status from getCardStatus. They
 * then set it to END when the signed count reaches a positive bought count. Delay stores the card
 * and then sends an SMS to the student, all in one transaction.
 */
package com.ixtavan.tianxiao.sal.card.service.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.finance.PurchaseTimescardStatus;
import com.ixtavan.tianxiao.constants.CommonConfig;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.card.dao.TxCardSignDao;
import com.ixtavan.tianxiao.dal.card.dto.TimesCardSearchDto;
import com.ixtavan.tianxiao.dal.card.dto.TimesCardSignSearchDto;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgBaseInfoDto;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardDao;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.card.dto.StudentTimesCardDto;
import com.ixtavan.tianxiao.sal.card.dto.TimesCardQrCodeDto;
import com.ixtavan.tianxiao.sal.card.dto.TimesCardStudentDto;
import com.ixtavan.tianxiao.sal.card.dto.TimescardRuleDto;
import com.ixtavan.tianxiao.sal.card.enums.CardStatus;
import com.ixtavan.tianxiao.sal.card.service.StudentTimesCardService;
import com.ixtavan.tianxiao.sal.card.service.TxTimescardRuleService;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.student.dto.request.TimesCardStudentSearchDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.SmsContentHelper;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class StudentTimesCardServiceImpl implements StudentTimesCardService {

    private static final Logger           log                     = LoggerFactory
            .getLogger(StudentTimesCardServiceImpl.class);
    /**
     * Holds the purchased times-card rows that every operation here reads, and that delay and
     * modifyRemark write.
     */
    @Autowired
    private TxPurchaseTimescardDao        purchaseTimescardDao;
    /**
     * Supplies sign counts, last sign times and the card ids that match sign criteria.
     */
    @Autowired
    private TxCardSignDao                 signDao;
    @Autowired
    private OrgStudentDao                 studentDao;
    @Autowired
    private OrgInfoDao                    orgInfoDao;
    @Autowired
    private OrgStudentApiService          studentApiService;
    /**
     * Provides the per-organization limits checked in delay.
     */
    @Autowired
    private TxTimescardRuleService        txTimescardRuleService;
    /**
     * Decides whether mobile numbers in the student list are shown in full or masked.
     */
    @Autowired
    private TxCascadeCredentialService    txCascadeCredentialService;
    @Autowired
    private CommonMsgService              commonMsgService;

    /**
     * Returns the student's cards, each with its used count filled from sign records, or an empty
     * list when none are found.
     */
    @Override
    public List<StudentTimesCardDto> getCardListByStudentId(long orgId, long studentId) {
        // Only these three purchase statuses go to the DAO, so cards in any other status are left
        // out.
        Set<Integer> status = new HashSet<>();
        status.add(PurchaseTimescardStatus.SUCCESS.getCode());
        status.add(PurchaseTimescardStatus.ECPIRE.getCode());
        status.add(PurchaseTimescardStatus.REFUND.getCode());

        List<TxPurchaseTimescard> cards = purchaseTimescardDao.getByStudentId(orgId, studentId, status);
        List<StudentTimesCardDto> ret = new ArrayList<>();
        if (cards == null || cards.size() < 1) {
            return ret;
        }
        // Sign counts for all the cards are fetched in one call rather than one call per card.
        List<Long> ids = ListUtil.toKeyList(cards, "id", TxPurchaseTimescard.class);
        Map<Long, Integer> signTimesMap = signDao.getSignTimes(ids);
        for (TxPurchaseTimescard card : cards) {
            StudentTimesCardDto dto = toStudentTimesCardDto(card);
            // A card with no sign records is absent from the map and counts as zero used.
            dto.setKexiaoCount(signTimesMap.get(card.getId()) == null ? 0 : signTimesMap.get(card.getId()).intValue());
            // Example: with 10 bought and 10 signed, the card shows END even while its dates are
            // still valid; with a buy count of 0 this never fires, so the card keeps its
            // date-based status.
            if (dto.getBuyCount() > 0 && dto.getBuyCount() <= dto.getKexiaoCount()) {
                dto.setStatus(CardStatus.END.getCode());
                dto.setStatusStr(CardStatus.END.getDesc());
            }
            ret.add(dto);
        }
        return ret;
    }

    /**
     * The used count starts at 0 and is filled in by the caller; status comes from dates and
     * refund state.
     */
    private StudentTimesCardDto toStudentTimesCardDto(TxPurchaseTimescard card) {
        StudentTimesCardDto dto = new StudentTimesCardDto();
        dto.setBuyCount(card.getLessonCount());
        dto.setContractEndTime(card.getEndTime());
        dto.setCardId(card.getId());
        dto.setKexiaoCount(0);
        dto.setRemark(card.getRemark());
        dto.setContractStartTime(card.getStartTime());
        dto.setDelayCount(card.getDelayCount());
        dto.setDelayDays(card.getDeferDays());
        dto.setAmount(card.getPayPrice());
        CardStatus status = getCardStatus(card);
        dto.setStatus(status.getCode());
        dto.setStatusStr(status.getDesc());
        dto.setPurcharseId(String.valueOf(card.getSignupPurchaseId()));
        return dto;
    }

    /**
     * Sets the end time to delayDate, counts one more delay and adds the day gap to the total
     * deferred days, then rejects the change if it breaks the organization's rules.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delay(long orgId, long cardId, Date delayDate) {
        TxPurchaseTimescard card = purchaseTimescardDao.getByCardId(orgId, cardId, null);
        // A missing card raises a parameter error before anything is changed.
        if (card == null) {
            log.info("The cardId is not exist.cardId={},orgId={}", cardId, orgId);
            throw new ParameterException("卡号不存在");
        }
        // The day gap below needs an old end time, so cards without one are refused.
        if (card.getEndTime() == null) {
            throw new ParameterException("无限期的卡不能延期");
        }
        TimescardRuleDto ruleDto = txTimescardRuleService.getRuleByOrgId(orgId);
        // The old end time is kept because the gap is computed from it after the field is
        // overwritten.
        Date oldEndTime = card.getEndTime();
        card.setUpdateTime(new Date());
        card.setEndTime(delayDate);
        // Counters change before the checks so they test the totals after this delay; example: 2
        // earlier delays, 5 deferred days and a 7-day extension are checked as 3 delays and 12
        // days.
        card.setDelayCount(card.getDelayCount() + 1);
        card.setDeferDays(card.getDeferDays() + DateUtil.getDateDiff(oldEndTime, delayDate));
        // A failed check throws IllegalArgumentException before update is called, so the row is
        // not written.
        Preconditions.checkArgument(card.getDelayCount() <= ruleDto.getMaxDeferTimes(),
                String.format("延期次数不能超过%s次", ruleDto.getMaxDeferTimes()));
        Preconditions.checkArgument(card.getDeferDays() <= ruleDto.getMaxTotalDeferDays(),
                String.format("总延期天数不能超过%s天", ruleDto.getMaxTotalDeferDays()));
        // This minimum applies to the length of this one extension, not to the running total.
        Preconditions.checkArgument(DateUtil.getDateDiff(oldEndTime, delayDate) >= ruleDto.getMinDeferDaysEachtime(),
                String.format("单次延期操作不能少于%s天", ruleDto.getMinDeferDaysEachtime()));
        // Because of rollbackFor = Exception, a failure while loading the org or student or
        // sending the SMS also rolls back this update.
        purchaseTimescardDao.update(card);
        OrgBaseInfoDto orgInfo = orgInfoDao.getBaseInfo(card.getOrgId().intValue());
        // Only the mobile column is loaded, since it serves only as the SMS recipient.
        OrgStudent orgStudent = studentDao.getById(card.getStudentId(), new String[] { "mobile" });
        commonMsgService.sendTxSms(orgId, orgId, UserRole.ORGANIZATION.getRole(), null, null, TxSmsCodeType.TIMECARD_DELAY,
                null, orgStudent.getMobile(), SmsContentHelper.createTimescardDelay(delayDate, orgInfo.getShortName()));
    }

    /**
     * Cards with no org or another org's id are logged and skipped, so one foreign id does not
     * fail the batch.
     */
    @Override
    @Transactional
    public void modifyRemark(long orgId, Collection<Long> cardIds, String remark) {
        List<TxPurchaseTimescard> cards = purchaseTimescardDao.getByIds(cardIds);
        for (TxPurchaseTimescard card : cards) {
            if (card.getOrgId() == null || card.getOrgId().longValue() != orgId) {
                log.info("The card does not belong to org.cardId={},orgId={}", card.getId(), orgId);
                continue;
            }
            card.setRemark(remark);
            card.setUpdateTime(new Date());
            // Each card is written separately, all inside the one transaction.
            purchaseTimescardDao.update(card);
        }
    }

    /**
     * Narrows by student name or mobile and by sign criteria first, then loads one page of
     * matching cards and joins student and sign data onto it.
     */
    @Override
    public List<TimesCardStudentDto> getTimesCardStudentList(long orgId, TimesCardStudentSearchDto searchDto,
            PageDto pageDto) {
        List<TimesCardStudentDto> retList = new ArrayList<>();
        // Missing sub-criteria become empty search objects so the setters below always have a
        // target.
        TimesCardSearchDto timesCardSearchDto = searchDto.getTimesCardSearchDto();
        if (timesCardSearchDto == null) {
            timesCardSearchDto = new TimesCardSearchDto();
        }
        TimesCardSignSearchDto signSearchDto = searchDto.getSignSearchDto();
        if (signSearchDto == null) {
            signSearchDto = new TimesCardSignSearchDto();
        }
        Map<Long, OrgStudent> studentMap = null;
        // Matching students both restrict the card search and serve as the student lookup later;
        // no match ends the search with an empty list.
        if (StringUtils.isNotBlank(searchDto.getMobile()) || StringUtils.isNotBlank(searchDto.getName())) {
            List<OrgStudent> studentList = studentDao.getStudentsLikeMobileAndName(orgId, searchDto.getMobile(),
                    searchDto.getName(), new String[] { "id", "name", "mobile", "gender" });
            if (studentList == null || studentList.size() <= 0) {
                log.info("No student.orgId={},name={},mobile={}", orgId, searchDto.getName(), searchDto.getMobile());
                return retList;
            }
            studentMap = CollectionHelper.toIdMap(studentList);
            timesCardSearchDto.setStudentIds(studentMap.keySet());
        }
        Map<Long, Integer> cardCountMap = null;
        // When sign criteria filter, their card ids restrict the card search and their counts are
        // reused; otherwise counts are fetched after paging for the page's cards only.
        if (signSearchDto.isFilter()) {
            cardCountMap = signDao.searchCardIdBySign(orgId, signSearchDto);
            if (cardCountMap == null || cardCountMap.isEmpty()) {
                log.info("No sign times card.orgId={},signSearchDto={}", orgId, signSearchDto);
                return retList;
            }
            timesCardSearchDto.setCardIds(cardCountMap.keySet());
        }
        List<TxPurchaseTimescard> cardList = purchaseTimescardDao.searchTimesCardStudentList(orgId, timesCardSearchDto,
                pageDto);
        if (cardList != null && cardList.size() > 0) {
            // Without a name or mobile filter, students are loaded only for the cards on this
            // page.
            if (studentMap == null) {
                List<Long> studentIds = ListUtil.toKeyList(cardList, "studentId", TxPurchaseTimescard.class);
                List<OrgStudent> studentList = studentDao.getByIds(studentIds,
                        new String[] { "id", "name", "mobile", "gender" });
                studentMap = CollectionHelper.toIdMap(studentList);
            }
            List<Long> cardIds = ListUtil.toKeyList(cardList, "id", TxPurchaseTimescard.class);
            if (cardCountMap == null) {
                // Reuses the non-filtering sign criteria with the page's card ids to get the
                // per-card counts that toTimesCardStudentDto takes.
                signSearchDto.setCardIds(cardIds);
                cardCountMap = signDao.searchCardIdBySign(orgId, signSearchDto);
            }
            Map<Long, Date> signMap = signDao.getLastSignRecord(orgId, cardIds);
            // These totals then replace the count taken from cardCountMap, so the count shown is
            // the one from getSignTimes.
            Map<Long, Integer> signTimesMap = signDao.getSignTimes(cardIds);
            // 控制手机号是否显示
            boolean isShow = txCascadeCredentialService.isShowMobile(orgId, TianxiaoPCContext.getTXCascadeId());
            for (TxPurchaseTimescard card : cardList) {
                TimesCardStudentDto dto = toTimesCardStudentDto(card, studentMap.get(card.getStudentId()),
                        cardCountMap.get(card.getId()));
                dto.setLastSignTime(signMap.get(dto.getCardId()));
                dto.setSignCount(signTimesMap.get(card.getId()) == null ? 0 : signTimesMap.get(card.getId()).intValue());
                // Same END rule as in the student card list, applied to the total sign count.
                if (dto.getBuyCount() > 0 && dto.getBuyCount() <= dto.getSignCount()) {
                    dto.setStatus(CardStatus.END.getCode());
                    dto.setStatusStr(CardStatus.END.getDesc());
                }
                // Masking depends on the organization and the cascade id taken from the request
                // context.
                if (!isShow) {
                    dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
                }
                retList.add(dto);
            }
            return retList;
        } else {
            log.info("No times card.orgId={},searchDto={}", orgId, timesCardSearchDto);
            return retList;
        }
    }

    /**
     * A null sign count becomes 0, and gender 0 shows as male while any other value shows as
     * female.
     */
    private TimesCardStudentDto toTimesCardStudentDto(TxPurchaseTimescard card, OrgStudent student, Integer signCount) {
        TimesCardStudentDto dto = new TimesCardStudentDto();
        dto.setBuyCount(card.getLessonCount());
        dto.setCardId(card.getId());
        dto.setContractStartTime(card.getStartTime());
        dto.setContractEndTime(card.getEndTime());
        dto.setDelayCount(card.getDelayCount());
        dto.setMobile(student.getMobile());
        dto.setName(student.getName());
        dto.setRemark(card.getRemark());
        dto.setStudentId(card.getStudentId());
        dto.setStatusStr(getCardStatus(card).getDesc());
        dto.setStatus(getCardStatus(card).getCode());
        dto.setDelayDays(card.getDeferDays());
        if (signCount == null) {
            dto.setSignCount(0);
        } else {
            dto.setSignCount(signCount);
        }
        dto.setGenderStr(student.getGender() == 0 ? "男" : "女");
        return dto;
    }

    /**
     * Combines the card's remark and end time, the student's name and avatar, and a sign-in URL
     * made from the KE_DOMAIN setting and the card id.
     */
    @Override
    public TimesCardQrCodeDto getTimesCardQrCode(long orgId, long cardId) {
        TxPurchaseTimescard card = purchaseTimescardDao.getByCardId(orgId, cardId, null);
        TimesCardQrCodeDto dto = new TimesCardQrCodeDto();
        dto.setRemark(card.getRemark());
        dto.setContractEndTime(card.getEndTime());
        OrgStudent student = studentDao.getById(card.getStudentId());
        dto.setName(student.getName());
        // The avatar service takes a list and returns a map keyed by student id, so a one-item
        // list is passed and its entry is read back.
        dto.setAvatar(studentApiService.batchGetStudentAvatarUrl(Arrays.asList(student)).get(student.getId()));
        dto.setUrl(CommonConfig.KE_DOMAIN + "/qrSignIn/cardInfo.do?cardId=" + cardId);
        return dto;
    }

    // -----------以下为辅助逻辑-----

    private CardStatus getCardStatus(TxPurchaseTimescard card) {
        // 卡未开始
        if (card.getStartTime() != null && card.getStartTime().after(new Date())) {
            // A future start time is checked first, so even a refunded card that has not started
            // reads as not started.
            return CardStatus.UN_START;
        }
        // Once started, a refunded card is END whether or not it has an end time.
        if (card.getEndTime() != null) {
            if (card.getStatus() == PurchaseTimescardStatus.REFUND.getCode()) {
                return CardStatus.END;
            }
            // A card lasts through its whole end day, because the limit is the start of the next
            // day; example: an end time on the 10th at 09:00 gives a limit of the 11th at 00:00.
            if (new Date().after(DateUtil.getStartOfDay(DateUtil.addDay(card.getEndTime(), 1)))) {
                return CardStatus.END;
            }
        } else {
            // Without an end time, only a refund ends a card; the passing of time never does.
            if (card.getStatus() == PurchaseTimescardStatus.REFUND.getCode()) {
                return CardStatus.END;
            }
        }
        // All other cards are NORMAL, including rows in expired status whose end day has not yet
        // passed.
        return CardStatus.NORMAL;
    }

    /**
     * Prints the start of the next day to standard output; none of the service methods call it.
     */
    public static void main(String[] args) {

        System.out.print(DateUtil.getStartOfDay(DateUtil.addDay(new Date(), 1)));

    }

}
