/*
 * Keeps the local signup order, an OrgSignupInfo with its OrgSignupCourse rows, in step with the
 * pay service, storing money as long values and giving DTOs doubles through NumberUtil. signUp
 * picks the path by signup type. signupAfterPay, isPurchaseSucce and signupSuccess all end in
 * completeOrder, the one place that marks courses paid, adds students to classes, settles card,
 * recharge and transfer and releases frozen balance. Before payment, changeSignupStudentPrice
 * shifts money between what is owed and the balance part, and cancelSignupInfo cascades a cancel;
 * after payment both refuse. getByPurchaseId, used by the public lookups and changes, hides
 * another org's order.
 */
package com.ixtavan.tianxiao.sal.signup.service.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.StudentFiannceOpType;
import com.ixtavan.tianxiao.constant.finance.PurchaseTimescardStatus;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSinupPurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseRechargeDao;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.signup.constants.SignupSourceType;
import com.ixtavan.tianxiao.sal.signup.constants.TransferClassResult;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.SignupFeeItemDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TimesCardDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferRefundListDto;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.signup.service.TransferClassInfoService;
import com.ixtavan.tianxiao.sal.signup.service.TxStudentFinanceAccountService;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.rest.RestUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Signup orders. A FRONTED signup takes a purchase id and trade number from the pay service, then stores
 * the order unpaid with its courses; a POS_CARD signup fills in the courses of an order the pay service
 * has already seen paid (org_signup_purchase). An order is completed when paid: its courses become paid,
 * the student enters each class, a card order's card and a recharge order's recharge become valid (the
 * recharge reaches the balance), a transfer order's transfer is confirmed.
 */
@Service
public class SignupServiceImpl implements SignupService {

    private static final Logger log = LoggerFactory.getLogger(SignupServiceImpl.class);

    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;
    @Autowired
    private UserDao userDao;
    @Autowired
    private OrgSinupPurchaseDao orgSinupPurchaseDao;
    @Autowired
    private TxPurchaseTimescardDao txPurchaseTimescardDao;
    @Autowired
    private TxPurchaseRechargeDao txPurchaseRechargeDao;
    @Autowired
    private TxStudentFinanceAccountDao txStudentFinanceAccountDao;
    @Autowired
    private TxStudentFinanceAccountService txStudentFinanceAccountService;
    @Autowired
    private TransferClassInfoService transferClassInfoService;
    @Autowired
    private TxTransferClassRecordDao txTransferClassRecordDao;

    /**
     * The org number is looked up before anything else, so an org without one fails the
     * precondition with no order touched. For POS_CARD, isPurchaseSucce runs inside this method's
     * transaction and may create or update the local order before signupAfterPay reads it; a
     * purchase not seen paid stops here. Any other signup type is rejected.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrgSingupInfoDto signUp(FillCourseInfoRequestDto request) {
        Preconditions.checkNotNull(request.getOrgId(), "orgId may not be null");
        request.setOrgNumber(getOrgNumber(request.getOrgId()));
        Preconditions.checkNotNull(request.getOrgNumber(), "orgNumber may not be null");
        log.info("signUp--> orgId {}, signupPurchaseId {}, signupType {}", request.getOrgId(),
                request.getSignupPurchaseId(), request.getSignupType());
        if (request.getSignupType() == SignupType.POS_CARD.getCode()) {
            if (request.getSignupPurchaseId() == null
                    || !isPurchaseSucce(request.getSignupPurchaseId(), request.getOrgId(), request.getCascadeId())) {
                throw new BussinessException(SignupErrorCode.PURCHASE_NOT_SUCCEED);
            }
            return signupAfterPay(request);
        } else if (request.getSignupType() == SignupType.FRONTED.getCode()) {
            return signupBeforePay(request);
        }
        throw new BussinessException(SignupErrorCode.UNKNOWN_PURCHASE_STATUS);
    }

    /**
     * Reads only the number column; a missing account or number gives null, which signUp turns
     * into a failed precondition. The id is narrowed to int for this DAO.
     */
    private Long getOrgNumber(Long orgId) {
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue(), "number");
        return account == null || account.getNumber() == null ? null : account.getNumber().longValue();
    }

    /** 先报名后付款: a new unpaid order; a transfer order's total is the request's, others the courses' and fees'. */
    private OrgSingupInfoDto signupBeforePay(FillCourseInfoRequestDto request) {
        // An empty course list is rejected before any call to the pay service.
        if (CollectionUtils.isEmpty(request.getCourseInfos())) {
            throw new BussinessException(SignupErrorCode.SIGNUPCOURSE_NULL);
        }
        boolean transfer = request.getTransferClassOrder() == TransferClassOrder.TRANSFER_ORDER.getCode();
        long coursesTotal = 0;
        for (SignupCourseInfoDto courseInfo : request.getCourseInfos()) {
            // The computed price is written back into the request item, so fillOrgSignupCourse
            // below stores the same value that was summed here.
            courseInfo.setPayPrice(caculatePayPrice(courseInfo));
            coursesTotal += NumberUtil.doubleToLong(courseInfo.getPayPrice());
        }
        // Fee items add to the total but get no signup course rows.
        if (request.getFeeItemDtos() != null) {
            for (SignupFeeItemDto feeItem : request.getFeeItemDtos()) {
                coursesTotal += NumberUtil.doubleToLong(feeItem.getPayPrice());
            }
        }
        // A transfer order takes the total given in the request instead of the sum; either way a
        // negative total is rejected.
        long total = transfer ? NumberUtil.doubleToLong(request.getTotalPrice()) : coursesTotal;
        if (total < 0) {
            throw new BussinessException(SignupErrorCode.TOTALPRICE_ERROR);
        }
        double totalYuan = NumberUtil.longToDouble(total);
        // Purchase id first, then a trade number for it, both from the pay service with the
        // caller's headers; the id is copied into the request because fillOrgSignupCourse stamps
        // each course with the request's purchase id.
        Long purchaseId = RestUtils.getPurchaseId(request.getOrgId(), totalYuan, request.getHeaders());
        String tradeNo = RestUtils.getTradeNo(request.getOrgId(), purchaseId, totalYuan, request.getHeaders());
        log.info("signupBeforePay--> purchaseId {}, tradeNo {}", purchaseId, tradeNo);
        request.setSignupPurchaseId(purchaseId);

        Date now = new Date();
        OrgSignupInfo info = new OrgSignupInfo();
        info.setCreateTime(now);
        info.setSignupPurchaseId(purchaseId);
        info.setPayPurchaseId(purchaseId);
        // A non-numeric trade number is stored as 0, and buildOrgSignupInfoDto then shows the
        // purchase id in its place.
        info.setTradeNo(StringUtils.isNumeric(tradeNo) ? Long.parseLong(tradeNo) : 0L);
        info.setPurchaseStatus(PayResult.IN_PROGRESS.getCode());
        // PENDING marks the courses as already present, so when isPurchaseSucce later sees the
        // payment it completes the order at once.
        info.setSplitResult(SplitCourseResult.PENDING.getCode());
        info.setStatus(DataStatus.NORMAL.getValue());
        info.setIsDel(DataStatus.NORMAL.getValue());
        info.setTotalPrices(total);
        // The balance part starts at 0; changeSignupStudentPrice moves money into it while the
        // order is unpaid.
        info.setStudentPayPrice(0L);
        info.setTransferClassMoney(NumberUtil.doubleToLong(request.getTransferClassMoney()));
        info.setTransferRefundMoney(NumberUtil.doubleToLong(request.getTransferRefundMoney()));
        // Must run before the courses are built, because it sets the user id they copy.
        fillOrgSignupInfo(request, info);

        List<OrgSignupCourse> courses = Lists.newArrayList();
        for (SignupCourseInfoDto courseInfo : request.getCourseInfos()) {
            courses.add(fillOrgSignupCourse(request, courseInfo, info.getUserId(), now));
        }
        if (transfer) {
            // the money carried over from the old class pays (part of) the first course
            OrgSignupCourse first = courses.get(0);
            // Capped at the first course's price: carrying 300 onto a 200 course gives 200 carried
            // and 0 to pay, while carrying 100 gives 100 carried and 100 to pay.
            long carried = Math.min(info.getTransferClassMoney(), first.getPayPrice());
            first.setTransferPurchaseMoney(carried);
            first.setPayPrice(first.getPayPrice() - carried);
        }
        // The order row is saved before its courses, both within this method's transaction.
        orgSignupInfoDao.save(info);
        orgSignupCourseDao.saveSignupCourses(courses);
        OrgSingupInfoDto dto = buildOrgSignupInfoDto(info, courses);
        // With no refund money, a positive total means NEED_PAY and 0 means SUCCESS; the balance
        // part is still 0 here, so only the total counts.
        if (transfer) {
            // what the transfer still needs: a refund first, then a payment, else nothing
            dto.setTransferType((info.getTransferRefundMoney() > 0 ? TransferClassResult.NEED_REFUND
                    : total + info.getStudentPayPrice() > 0 ? TransferClassResult.NEED_PAY
                    : TransferClassResult.SUCCESS).getStatus());
        }
        return dto;
    }

    /** 先付款后报名: the courses of an order already paid; it is completed once they add up to its total. */
    private OrgSingupInfoDto signupAfterPay(FillCourseInfoRequestDto request) {
        // The order must already exist (isPurchaseSucce creates it when missing), belong to this
        // org and be a POS_CARD order.
        OrgSignupInfo info = orgSignupInfoDao.searchByPurchaseId(request.getSignupPurchaseId(), true);
        if (info == null || !request.getOrgId().equals(info.getOrgId())
                || info.getSignupType().intValue() != SignupType.POS_CARD.getCode()) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }
        // A completed split is reported as a course change, and any other split at or above
        // PENDING as a repeat, so only orders below PENDING take new courses.
        if (info.getSplitResult().intValue() == SplitCourseResult.SUCCESS.getCode()) {
            throw new BussinessException(SignupErrorCode.COURCE_CHANGE);
        }
        if (info.getSplitResult() >= SplitCourseResult.PENDING.getCode()) {
            throw new BussinessException(SignupErrorCode.REPEAT_SUBMIT);
        }
        // The running total starts from courses saved by earlier calls, so one order can be filled
        // over several submissions: with a total of 500 and 200 saved, adding 300 reaches 500 and
        // completes it, adding 200 leaves it NOT_COMMIT at 400, and adding 400 reaches 600 and is
        // rejected.
        List<OrgSignupCourse> saved = orgSignupCourseDao.loadByPurchaseId(info.getSignupPurchaseId());
        long total = 0;
        for (OrgSignupCourse course : saved) {
            total += course.getPayPrice();
        }
        // Overwrites the student and request fields on each call, keeping a pay type and cascade
        // id already stored.
        fillOrgSignupInfo(request, info);
        Date now = new Date();
        List<OrgSignupCourse> added = Lists.newArrayList();
        if (request.getCourseInfos() != null) {
            for (SignupCourseInfoDto courseInfo : request.getCourseInfos()) {
                courseInfo.setPayPrice(caculatePayPrice(courseInfo));
                total += NumberUtil.doubleToLong(courseInfo.getPayPrice());
                added.add(fillOrgSignupCourse(request, courseInfo, info.getUserId(), now));
            }
        }
        if (total > info.getTotalPrices()) {
            throw new BussinessException(SignupErrorCode.TOTALPRICE_NOTMATCH);
        }
        info.setSplitResult(total < info.getTotalPrices() ? SplitCourseResult.NOT_COMMIT.getCode()
                : SplitCourseResult.PENDING.getCode());
        // The order is updated and new courses saved before completeOrder, which reloads the
        // courses by purchase id and so needs the new ones in place.
        orgSignupInfoDao.update(info);
        if (!added.isEmpty()) {
            orgSignupCourseDao.saveSignupCourses(added);
        }
        if (info.getSplitResult() == SplitCourseResult.PENDING.getCode()) {
            // Completes with the pay type stored on the order, set by isPurchaseSucce or defaulted
            // by fillOrgSignupInfo.
            completeOrder(info, info.getPayType());
        }
        // The reply lists earlier courses before the new ones.
        List<OrgSignupCourse> courses = Lists.newArrayList(saved);
        courses.addAll(added);
        return buildOrgSignupInfoDto(info, courses);
    }

    /** (originPrice * discount / 100) * count - preferential, in yuan to the cent. */
    private double caculatePayPrice(SignupCourseInfoDto courseInfo) {
        // For originPrice 120, discount 85, count 2 and preferential 10: 120 * 85 / 100 = 102,
        // times 2 is 204, less 10 gives 194.00. A null originPrice counts as 0.
        return BigDecimal.valueOf(courseInfo.getOriginPrice() == null ? 0 : courseInfo.getOriginPrice())
                .multiply(BigDecimal.valueOf(courseInfo.getDiscount())).divide(HUNDRED)
                .multiply(BigDecimal.valueOf(courseInfo.getCount()))
                .subtract(BigDecimal.valueOf(courseInfo.getPreferential()))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Resolves the user through getStudent; when no student id is given but a user is found, that
     * user's org student supplies the id, else 0. The pay type defaults to PAY_POS_CARD only when
     * unset, and the cascade id comes from the request only when the order has none, so values
     * stored by isPurchaseSucce survive a later fill. A source type of 0 becomes TX_SIANGUP.
     */
    private void fillOrgSignupInfo(FillCourseInfoRequestDto request, OrgSignupInfo info) {
        Long userId = getStudent(request);
        info.setUserId(userId);
        Long studentId = request.getStudentId();
        if ((studentId == null || studentId <= 0) && userId > 0) {
            OrgStudent student = orgStudentDao.getStudentByUserId(request.getOrgId(), userId, "id");
            studentId = student == null ? 0L : student.getId();
        }
        info.setStudentId(studentId == null ? 0L : studentId);
        info.setOrgId(request.getOrgId());
        info.setOrgNumber(request.getOrgNumber());
        info.setMobile(StringUtils.defaultString(request.getStudentMobile()));
        info.setStudentName(StringUtils.defaultString(request.getStudentName()));
        info.setOrderType(request.getTransferClassOrder());
        if (info.getPayType() == null) {
            info.setPayType(PayType.PAY_POS_CARD.getCode());
        }
        info.setRemark(request.getRemark());
        info.setOperator("");
        info.setSignupType(request.getSignupType());
        info.setSourceType(request.getSourceType() == 0 ? SignupSourceType.TX_SIANGUP.getCode()
                : request.getSourceType());
        if (info.getCascadeId() == null || info.getCascadeId() == 0) {
            info.setCascadeId(request.getCascadeId() == null ? 0 : request.getCascadeId());
        }
        info.setUpdateTime(new Date());
    }

    /**
     * Prices go through NumberUtil.doubleToLong, and origin price and preferential are then
     * narrowed to int. Lesson count falls back to the count, and charge unit is set only when
     * given. Each course starts NOT_PAY with zero balance and transfer parts; signupBeforePay
     * adjusts the first course's parts afterwards.
     */
    private OrgSignupCourse fillOrgSignupCourse(FillCourseInfoRequestDto request, SignupCourseInfoDto courseInfo,
            Long userId, Date now) {
        OrgSignupCourse course = new OrgSignupCourse();
        course.setOrgId(request.getOrgId());
        course.setUserId(userId);
        course.setSignupPurchaseId(request.getSignupPurchaseId());
        course.setOrgCourseId(courseInfo.getOrgCourseId());
        course.setClassId(courseInfo.getClassId() == null ? 0L : courseInfo.getClassId());
        course.setOrgCourseNumber(courseInfo.getOrgCourseNumber() == null ? 0L : courseInfo.getOrgCourseNumber());
        course.setOriginPrice((int) NumberUtil.doubleToLong(courseInfo.getOriginPrice()));
        course.setCourseDiscount(courseInfo.getDiscount());
        course.setPreferential((int) NumberUtil.doubleToLong(courseInfo.getPreferential()));
        course.setCount(courseInfo.getCount());
        course.setLessonCount(courseInfo.getLessonCount() == null ? courseInfo.getCount() : courseInfo.getLessonCount());
        if (courseInfo.getChargeUnit() != null) {
            course.setChargeUnit(courseInfo.getChargeUnit());
        }
        course.setPayPrice(NumberUtil.doubleToLong(courseInfo.getPayPrice()));
        course.setStudentPayPrice(0L);
        course.setTransferPurchaseMoney(0L);
        course.setStatus(SignupCourseStatus.NOT_PAY.getCode());
        course.setIsDel(DataStatus.NORMAL.getValue());
        course.setSyncLessonCount(0);
        course.setCreateTime(now);
        course.setUpdateTime(now);
        return course;
    }

    /**
     * The org student's user id when a student id is given, else the org student's or the user's with
     * the mobile; 0 when there is none.
     */
    @Override
    public Long getStudent(FillCourseInfoRequestDto request) {
        // A student id whose student has no user falls through to the mobile lookups, where the
        // org student with that mobile wins over a plain user with it.
        if (request.getStudentId() != null && request.getStudentId() > 0) {
            OrgStudent student = orgStudentDao.getById(request.getStudentId(), "id", "userId");
            if (student != null && student.getUserId() != null && student.getUserId() > 0) {
                return student.getUserId();
            }
        }
        if (StringUtils.isNotBlank(request.getStudentMobile())) {
            OrgStudent student = orgStudentDao.getStudentByMobileAndOrgId(request.getOrgId(),
                    request.getStudentMobile(), "id", "userId");
            if (student != null && student.getUserId() != null && student.getUserId() > 0) {
                return student.getUserId();
            }
            User user = userDao.getByMobile(request.getStudentMobile());
            if (user != null) {
                return user.getId();
            }
        }
        return 0L;
    }

    @Override
    public OrgSignupInfo getByPurchaseId(Long orgId, Long signupPurchaseId) {
        // An order of another org comes back as null, so callers treat it as missing.
        OrgSignupInfo info = orgSignupInfoDao.searchByPurchaseId(signupPurchaseId);
        return info != null && orgId.equals(info.getOrgId()) ? info : null;
    }

    @Override
    public OrgSingupInfoDto detailByPurchaseId(Long orgId, Long signupPurchaseId) {
        OrgSignupInfo info = getByPurchaseId(orgId, signupPurchaseId);
        if (info == null) {
            return null;
        }
        OrgSingupInfoDto dto = buildOrgSignupInfoDto(info, orgSignupCourseDao.loadByPurchaseId(signupPurchaseId));
        // Only the first record from listByInPurchaseId is used, and only when it carries a refund
        // type.
        List<TxTransferClassRecord> records = txTransferClassRecordDao.listByInPurchaseId(signupPurchaseId);
        if (!records.isEmpty() && records.get(0).getRefundType() != null) {
            dto.setTransferRefundType(records.get(0).getRefundType());
        }
        return dto;
    }

    /**
     * Paid when the pay service's purchase row says so. A paid order not known here is stored as paid
     * without courses (NOT_COMMIT, to be filled by a POS_CARD signup); a known unpaid one becomes paid with
     * its trade number and pay type, and is completed when it already holds its courses.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean isPurchaseSucce(Long signupPurchaseId, Long orgId, Integer cascadeId) {
        // The pay service's row decides: no row, no status or any status but SUCCESS gives false
        // with nothing written.
        Preconditions.checkArgument(signupPurchaseId != null && signupPurchaseId > 0, "purchase id can not be 0");
        OrgSinupPurchase purchase = orgSinupPurchaseDao.getByPurchaseId(signupPurchaseId);
        if (purchase == null || purchase.getStatus() == null || purchase.getStatus() != PayResult.SUCCESS.getCode()) {
            return false;
        }
        OrgSignupInfo info = orgSignupInfoDao.searchByPurchaseId(signupPurchaseId);
        // The purchase's pay type string is mapped to a local code.
        int payType = PayType.getPayTypeByTypeStr(purchase.getPayType()).getCode();
        // An unknown order accepts a missing trade number (stored as 0), while a known unpaid one
        // requires it and fails otherwise.
        if (info == null) {
            Map<Long, Long> tradeNoMap = RestUtils.getTradeNoMap(Lists.newArrayList(signupPurchaseId));
            insertSuccSignupInfo(purchase, tradeNoMap == null ? null : tradeNoMap.get(signupPurchaseId), payType,
                    cascadeId);
        } else if (info.getPurchaseStatus() != PayResult.SUCCESS.getCode()) {
            Map<Long, Long> tradeNoMap = RestUtils.getTradeNoMap(Lists.newArrayList(signupPurchaseId));
            if (tradeNoMap == null || !tradeNoMap.containsKey(signupPurchaseId)) {
                throw new BussinessException(SignupErrorCode.PURCHASE_NOT_SUCCEED);
            }
            // The trade number is written on its own first; completeOrder then sets status, pay
            // type, pay time and split, and the other branch sets only the first three.
            info.setTradeNo(tradeNoMap.get(signupPurchaseId));
            orgSignupInfoDao.update(info, "tradeNo");
            if (info.getSplitResult() == SplitCourseResult.PENDING.getCode()) {
                completeOrder(info, payType);
            } else {
                info.setPurchaseStatus(PayResult.SUCCESS.getCode());
                info.setPayType(payType);
                info.setPayTime(purchase.getPayTime() == null ? new Date() : purchase.getPayTime());
                orgSignupInfoDao.update(info, "purchaseStatus", "payType", "payTime");
            }
        }
        // An order already paid here is left as it is, so repeated checks return true without
        // writes.
        return true;
    }

    /**
     * Student fields stay blank and the split stays NOT_COMMIT until a POS_CARD signup fills the
     * courses; a null or negative cascade id becomes 0. The purchase total is converted by
     * NumberUtil.multiply with HUNDRED at scale 0.
     */
    private void insertSuccSignupInfo(OrgSinupPurchase purchase, Long tradeNo, int payType, Integer cascadeId) {
        log.info("create signup info from purchase:{}", purchase);
        Date now = new Date();
        OrgSignupInfo info = new OrgSignupInfo();
        info.setOrgId(purchase.getOrgId());
        info.setOrgNumber(purchase.getOrgNumber());
        info.setSignupPurchaseId(purchase.getPurchaseId());
        info.setPayPurchaseId(purchase.getPurchaseId());
        info.setTradeNo(tradeNo == null ? 0L : tradeNo);
        info.setUserId(0L);
        info.setStudentId(0L);
        info.setStudentName("");
        info.setMobile("");
        info.setOperator("");
        info.setRemark("");
        info.setPayType(payType);
        info.setPayTime(purchase.getPayTime() == null ? now : purchase.getPayTime());
        info.setPurchaseStatus(PayResult.SUCCESS.getCode());
        info.setSplitResult(SplitCourseResult.NOT_COMMIT.getCode());
        info.setSignupType(SignupType.POS_CARD.getCode());
        info.setOrderType(TransferClassOrder.NORMAL_ORDER.getCode());
        info.setSourceType(SignupSourceType.TX_SIANGUP.getCode());
        info.setStatus(DataStatus.NORMAL.getValue());
        info.setIsDel(DataStatus.NORMAL.getValue());
        info.setCascadeId(cascadeId == null || cascadeId < 0 ? 0 : cascadeId);
        info.setTotalPrices(NumberUtil.multiply(purchase.getTotalPrices() == null ? 0 : purchase.getTotalPrices(),
                HUNDRED, 0).longValue());
        info.setStudentPayPrice(0L);
        info.setCreateTime(now);
        info.setUpdateTime(now);
        orgSignupInfoDao.save(info);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void signupSuccess(Long orgId, Long signupPurchaseId, Integer payType, Integer refundType) {
        OrgSignupInfo info = getByPurchaseId(orgId, signupPurchaseId);
        if (info == null || info.getStatus() == DataStatus.DELETE.getValue()) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }
        if (info.getPurchaseStatus() == PayResult.SUCCESS.getCode()
                && info.getSplitResult() == SplitCourseResult.SUCCESS.getCode()) {
            return;
        }
        if (refundType != null && info.getOrderType() == TransferClassOrder.TRANSFER_ORDER.getCode()) {
            List<TransferRefundListDto> refunds = transferClassInfoService.listTransferRefund(signupPurchaseId);
            if (!refunds.isEmpty()) {
                transferClassInfoService.updateReundType(refunds.get(0).getTransferInfoNumber(), refundType);
            }
        }
        completeOrder(info, payType);
    }

    /**
     * Marks the order paid and split, keeping the stored pay type when none is given and any
     * existing pay time. All courses become HAS_PAY, but students join classes only when the order
     * has a user id above 0. The card, recharge and transfer steps depend on the order type.
     */
    private void completeOrder(OrgSignupInfo info, Integer payType) {
        Long purchaseId = info.getSignupPurchaseId();
        log.info("complete signup order {} paid by {}", purchaseId, payType);
        Date now = new Date();
        info.setPurchaseStatus(PayResult.SUCCESS.getCode());
        info.setPayType(payType == null ? info.getPayType() : payType);
        if (info.getPayTime() == null) {
            info.setPayTime(now);
        }
        info.setSplitResult(SplitCourseResult.SUCCESS.getCode());
        info.setUpdateTime(now);
        orgSignupInfoDao.update(info, "purchaseStatus", "payType", "payTime", "splitResult", "updateTime");

        orgSignupCourseDao.updateStatusByPurchaseId(purchaseId, SignupCourseStatus.HAS_PAY.getCode());
        if (info.getUserId() != null && info.getUserId() > 0) {
            for (OrgSignupCourse course : orgSignupCourseDao.loadByPurchaseId(purchaseId)) {
                addStudentToClass(info, course, now);
            }
        }
        int orderType = info.getOrderType() == null ? 0 : info.getOrderType();
        if (orderType == TransferClassOrder.TIMESCARD_ORDER.getCode()) {
            txPurchaseTimescardDao.updateStatusByPurchaseId(purchaseId, PurchaseTimescardStatus.SUCCESS.getCode());
        }
        if (orderType == TransferClassOrder.RECHARGE_ORDER.getCode()
                && txPurchaseRechargeDao.updateStatusByPurchaseId(purchaseId, PayResult.SUCCESS.getCode()) > 0) {
            txStudentFinanceAccountService.changeStudentFiannceAccount(info.getOrgId(), info.getCascadeId(),
                    info.getStudentId(), purchaseId, StudentFiannceOpType.RECHARGE, info.getTotalPrices(),
                    StudentFiannceOpType.RECHARGE.getName(), "");
        }
        if (orderType == TransferClassOrder.TRANSFER_ORDER.getCode()) {
            transferClassInfoService.confirmTransferClass(purchaseId);
        }
        // The balance part was frozen while the order was unpaid; paying the order spends it.
        if (info.getStudentPayPrice() != null && info.getStudentPayPrice() > 0) {
            TxStudentFinanceAccount account = txStudentFinanceAccountDao.getFinanceAccount(info.getOrgId(),
                    info.getStudentId());
            if (account != null) {
                // Clamped at 0: a frozen 3000 released by a balance part of 5000 leaves 0.
                account.setFreezeMoney(Math.max(0L, account.getFreezeMoney() - info.getStudentPayPrice()));
                account.setUpdateTime(now);
                txStudentFinanceAccountDao.update(account, "freezeMoney", "updateTime");
            }
        }
    }

    /** The student joins the class of the signup course (its course when it names no class), once. */
    private void addStudentToClass(OrgSignupInfo info, OrgSignupCourse course, Date now) {
        // A signup course without a class id puts the student into its course id instead.
        Long classId = course.getClassId() != null && course.getClassId() > 0 ? course.getClassId()
                : course.getOrgCourseId();
        // An existing entry for this class and user ends here, so completing again adds no
        // duplicate.
        if (orgStudentCourseDao.getStudentCourse(info.getOrgId(), classId, info.getUserId()) != null) {
            return;
        }
        OrgStudentCourse studentCourse = new OrgStudentCourse();
        studentCourse.setOrgId(info.getOrgId());
        studentCourse.setCourseId(classId);
        studentCourse.setRealCourseId(course.getOrgCourseId());
        studentCourse.setUserId(info.getUserId());
        studentCourse.setStudentName(info.getStudentName());
        studentCourse.setStudentMobile(info.getMobile());
        studentCourse.setStatus(StudentCourseStatus.NORMAL.getCode());
        studentCourse.setLessonCount(course.getLessonCount());
        studentCourse.setChargeUnit(course.getChargeUnit());
        studentCourse.setDelStatus(DataStatus.NORMAL.getValue());
        studentCourse.setCreateTime(now);
        studentCourse.setUpdateTime(now);
        orgStudentCourseDao.save(studentCourse);
    }

    /**
     * SIGNUP_PAY moves money from what the order still asks (totalPrices) to its balance part
     * (studentPayPrice), PAY_CANCEL moves it back; the order's courses follow in list order.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrgSignupInfo changeSignupStudentPrice(Long orgId, Long signupPurchaseId, Integer opType, Long money) {
        OrgSignupInfo info = getByPurchaseId(orgId, signupPurchaseId);
        if (info == null) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }
        // The change is allowed only while the order is unpaid.
        if (info.getPurchaseStatus() == PayResult.SUCCESS.getCode()) {
            throw new BussinessException(SignupErrorCode.PURCHASE_ID_ALREADY_PAY_SUCC);
        }
        long change;
        if (StudentFiannceOpType.SIGNUP_PAY.getCode().equals(opType)) {
            change = money;
        } else if (StudentFiannceOpType.PAY_CANCEL.getCode().equals(opType)) {
            change = -money;
        } else {
            throw new BussinessException(SignupErrorCode.STUDENT_PAY_ERROR);
        }
        long studentPay = info.getStudentPayPrice() + change;
        long total = info.getTotalPrices() - change;
        // Neither side may go below 0, so cancelling more than the balance part or paying more
        // than the total is rejected.
        if (studentPay < 0 || total < 0) {
            throw new BussinessException(SignupErrorCode.STUDENT_PAY_ERROR);
        }
        info.setStudentPayPrice(studentPay);
        info.setTotalPrices(total);
        info.setUpdateTime(new Date());
        orgSignupInfoDao.update(info, "studentPayPrice", "totalPrices", "updateTime");

        long left = Math.abs(change);
        for (OrgSignupCourse course : orgSignupCourseDao.loadByPurchaseId(signupPurchaseId)) {
            if (left <= 0) {
                break;
            }
            // Paying draws from each course's payPrice and cancelling from its studentPayPrice;
            // courses with nothing to give are skipped.
            long part = Math.min(left, change > 0 ? course.getPayPrice() : course.getStudentPayPrice());
            if (part <= 0) {
                continue;
            }
            long signed = change > 0 ? part : -part;
            course.setPayPrice(course.getPayPrice() - signed);
            course.setStudentPayPrice(course.getStudentPayPrice() + signed);
            course.setUpdateTime(info.getUpdateTime());
            orgSignupCourseDao.update(course, "payPrice", "studentPayPrice", "updateTime");
            left -= part;
        }
        return info;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelSignupInfo(Long signupPurchaseId, Long orgId) {
        OrgSignupInfo info = getByPurchaseId(orgId, signupPurchaseId);
        if (info == null) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }
        if (info.getPurchaseStatus() == PayResult.SUCCESS.getCode()) {
            throw new BussinessException(SignupErrorCode.PURCHASE_ID_ALREADY_PAY_SUCC);
        }
        info.setPurchaseStatus(PayResult.CANCEL.getCode());
        info.setStatus(DataStatus.DELETE.getValue());
        info.setUpdateTime(new Date());
        orgSignupInfoDao.update(info, "purchaseStatus", "status", "updateTime");
        orgSignupCourseDao.updateStatusByPurchaseId(signupPurchaseId, SignupCourseStatus.CANCEL.getCode());
        txPurchaseTimescardDao.updateStatusByPurchaseId(signupPurchaseId, PurchaseTimescardStatus.CANCEL.getCode());
        txPurchaseRechargeDao.updateStatusByPurchaseId(signupPurchaseId, PayResult.CANCEL.getCode());
        transferClassInfoService.cancelTransferClassByPurchase(signupPurchaseId);
    }

    @Override
    public void delSignupInfo(Long signupPurchaseId, Long orgId) {
        OrgSignupInfo info = getByPurchaseId(orgId, signupPurchaseId);
        if (info == null) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }
        info.setIsDel(DataStatus.DELETE.getValue());
        info.setUpdateTime(new Date());
        orgSignupInfoDao.update(info, "isDel", "updateTime");
    }

    /**
     * Builds the reply from the order and the given courses, reading the org name, card status and
     * course names.
     */
    private OrgSingupInfoDto buildOrgSignupInfoDto(OrgSignupInfo info, List<OrgSignupCourse> courses) {
        OrgSingupInfoDto dto = new OrgSingupInfoDto();
        dto.setId(info.getId());
        dto.setOrgId(info.getOrgId());
        dto.setOrgName(orgInfoDao.getOrgShortNameByOrgId(info.getOrgId().intValue()));
        dto.setUserId(info.getUserId());
        dto.setStudentId(info.getStudentId());
        dto.setStudentName(info.getStudentName());
        dto.setStudentMobile(info.getMobile());
        dto.setSignupPurchaseId(info.getSignupPurchaseId());
        // A missing or 0 pay purchase id or trade number falls back to the signup purchase id.
        dto.setPayPurchaseId(info.getPayPurchaseId() == null || info.getPayPurchaseId() == 0
                ? info.getSignupPurchaseId() : info.getPayPurchaseId());
        dto.setTradeNo(info.getTradeNo() == null || info.getTradeNo() == 0 ? String.valueOf(info.getSignupPurchaseId())
                : String.valueOf(info.getTradeNo()));
        // totalPrice is what is still owed; showTotalPrice adds the balance part back, so 7000
        // owed with 3000 from balance shows 10000 in long form before conversion.
        dto.setTotalPrice(NumberUtil.longToDouble(info.getTotalPrices()));
        dto.setRealTotalMoney(dto.getTotalPrice());
        dto.setStudentPayPrice(NumberUtil.longToDouble(info.getStudentPayPrice()));
        dto.setShowTotalPrice(NumberUtil.longToDouble(info.getTotalPrices() + nvl(info.getStudentPayPrice())));
        dto.setTransferClassMoney(NumberUtil.longToDouble(info.getTransferClassMoney()));
        dto.setTransferRefundMoney(NumberUtil.longToDouble(info.getTransferRefundMoney()));
        dto.setPayTypeEnum(PayType.getPayTypeByCode(info.getPayType()));
        dto.setPayResultEnum(PayResult.getPayResultByCode(info.getPurchaseStatus()));
        // Leaves signupTypeEnum unset when no type matches.
        for (SignupType type : SignupType.values()) {
            if (info.getSignupType() != null && type.getCode() == info.getSignupType()) {
                dto.setSignupTypeEnum(type);
            }
        }
        // A deleted order shows as cancelled whatever its payment state; otherwise payment result
        // and split go to the DTO's status setter.
        if (info.getStatus() != null && info.getStatus() == DataStatus.DELETE.getValue()) {
            dto.setStatus(SignupStatus.CANCEL.getCode());
        } else {
            dto.setStatus(info.getPurchaseStatus(), info.getSplitResult());
        }
        dto.setTransferClassOrder(info.getOrderType() == null ? 0 : info.getOrderType());
        dto.setSourceType(info.getSourceType());
        // A blank remark is replaced by a fixed placeholder.
        dto.setRemark(StringUtils.isBlank(info.getRemark()) ? "无" : info.getRemark());
        dto.setOperator(info.getOperator());
        dto.setSignUpTime(info.getCreateTime());
        dto.setPayTime(info.getPayTime());
        dto.setCreateTime(info.getCreateTime());
        dto.setUpdateTime(info.getUpdateTime());
        // Only card orders carry a card DTO, and it holds just the card's status.
        if (info.getOrderType() != null && info.getOrderType() == TransferClassOrder.TIMESCARD_ORDER.getCode()) {
            TxPurchaseTimescard card = txPurchaseTimescardDao.getBySignupPurchase(info.getOrgId(),
                    info.getSignupPurchaseId());
            if (card != null) {
                TimesCardDto cardDto = new TimesCardDto();
                cardDto.setStatus(card.getStatus());
                dto.setTimesCardDto(cardDto);
            }
        }
        List<Long> courseIds = Lists.newArrayList();
        for (OrgSignupCourse course : courses) {
            courseIds.add(course.getOrgCourseId());
        }
        // Course names come in one map call, skipped for an empty list; a course without a name
        // gets null.
        Map<Long, String> names = courseIds.isEmpty() ? Maps.<Long, String> newHashMap()
                : orgCourseDao.getCourseNameMap(courseIds);
        List<SignupCourseInfoDto> courseInfos = Lists.newArrayList();
        for (OrgSignupCourse course : courses) {
            SignupCourseInfoDto courseInfo = new SignupCourseInfoDto();
            courseInfo.setOrgId(course.getOrgId());
            courseInfo.setUserId(course.getUserId());
            courseInfo.setOrgCourseId(course.getOrgCourseId());
            courseInfo.setClassId(course.getClassId());
            courseInfo.setOrgCourseNumber(course.getOrgCourseNumber());
            courseInfo.setOrgCourseName(names.get(course.getOrgCourseId()));
            courseInfo.setOriginPrice(NumberUtil.longToDouble(nvl(course.getOriginPrice())));
            courseInfo.setDiscount(course.getCourseDiscount() == null ? 100 : course.getCourseDiscount());
            courseInfo.setPreferential(NumberUtil.longToDouble(nvl(course.getPreferential())));
            courseInfo.setCount(course.getCount() == null ? 0 : course.getCount());
            courseInfo.setLessonCount(course.getLessonCount() == null ? 0 : course.getLessonCount());
            courseInfo.setChargeUnit(course.getChargeUnit());
            courseInfo.setStatus(course.getStatus());
            courseInfo.setPayPrice(NumberUtil.longToDouble(course.getPayPrice()));
            courseInfo.setStudentPayPrice(NumberUtil.longToDouble(course.getStudentPayPrice()));
            // A course's total adds its pay, balance and transfer parts, so it still shows the
            // full price after money has moved: payPrice 0, balance 0 and transfer 200 show 200.
            courseInfo.setTotalPrice(NumberUtil.longToDouble(course.getPayPrice() + nvl(course.getStudentPayPrice())
                    + nvl(course.getTransferPurchaseMoney())));
            courseInfos.add(courseInfo);
        }
        dto.setCourseInfos(courseInfos);
        return dto;
    }

    /**
     * Unboxes any Number to long, null as 0, so Integer and Long fields go through the same
     * helper.
     */
    private static long nvl(Number value) {
        return value == null ? 0L : value.longValue();
    }
}
