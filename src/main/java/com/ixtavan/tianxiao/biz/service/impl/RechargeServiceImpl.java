/*
 * Records a student's recharge or times-card order as a sign-up row and returns it as a display
 * DTO, and separately looks up a student's profile, avatar and account balance. rechargePurchase,
 * inside one transaction, resolves the org number and validates the request, then branches on
 * signup type. For FRONTED requests it creates a new unpaid row with purchase and trade numbers
 * fetched over REST. For POS_CARD requests it updates an existing paid row once the purchase is
 * confirmed. Both paths run fillOrgSignupInfo, then saveOrUpdateSignupInfo (which also writes the
 * recharge or times-card record), then buildOrgSignupInfoDto. Money is stored in hundredths and
 * divided by 100 whenever it is shown.
 */
package com.ixtavan.tianxiao.biz.service.impl;

import com.ixtavan.tianxiao.biz.dto.response.SignupStudentDto;
import com.ixtavan.tianxiao.biz.service.RechargeService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.signup.constant.SignupStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseRechargeDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.image.AvatarUtil;
import com.ixtavan.tianxiao.sal.organization.constant.OrgSinupPurchaseStatus;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.signup.constants.SignupSourceType;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.signup.service.TxPurchaseRechargeService;
import com.ixtavan.tianxiao.sal.signup.service.TxPurchaseTimescardService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentTagService;
import com.ixtavan.tianxiao.util.DigitUppercaseUtils;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.rest.RestUtils;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RechargeServiceImpl implements RechargeService {
    private static final Logger log = LoggerFactory.getLogger(RechargeServiceImpl.class);

    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private SignupService signupService;
    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;
    @Autowired
    private TxPurchaseRechargeDao txPurchaseRechargeDao;
    @Autowired
    private OrgStudentService orgStudentService;
    @Autowired
    private TxCascadeCredentialService txCascadeCredentialService;
    @Autowired
    private TxPurchaseRechargeService txPurchaseRechargeService;
    @Autowired
    private TxPurchaseTimescardService txPurchaseTimescardService;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgStudentTagService orgStudentTagService;
    @Autowired
    private OrgStorageDao orgStorageDao;
    @Autowired
    private TxStudentFinanceAccountDao txStudentFinanceAccountDao;

    @Override
    public SignupStudentDto updateStudent(FillCourseInfoRequestDto signupInfo) {
        Long userId = signupService.getStudent(signupInfo);
        SignupStudentDto result = new SignupStudentDto();
        if (userId != null && userId > 0) {
            OrgStudent orgStudent = orgStudentDao.getStudentByUserId(signupInfo.getOrgId(), userId);
            result = SignupStudentDto.buildByStudnet(orgStudent);
            // A stored avatar id is looked up in org storage and turned into a URL; a missing
            // storage row leaves the avatar null so the fallback below applies.
            if (orgStudent != null && orgStudent.getAvatar() != null) {
                OrgStorage storage = orgStorageDao.getById(orgStudent.getAvatar().intValue());
                if (storage != null) {
                    String url = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
                    result.setStudentAvatar(url);
                }
            }
            if (result.getStudentAvatar() == null) {
                // Falls back to a generated avatar keyed by the student id, or by 0 when no
                // student row was found for the user.
                result.setStudentAvatar(AvatarUtil.getUserAvatar(orgStudent == null ? 0L : orgStudent.getId().longValue()));
            }
            if (orgStudent != null) {
                TxStudentFinanceAccount txStudentFinanceAccount = txStudentFinanceAccountDao.getFinanceAccount(signupInfo.getOrgId(), orgStudent.getId());
                if (txStudentFinanceAccount != null) {
                    // The balance is kept in hundredths, so a stored 12345 shows as 123.45.
                    result.setStudentBalance(txStudentFinanceAccount.getBalance() / 100d);
                }
            }
        }
        return result;
    }

    /**
     * rollbackFor = Exception.class rolls back the saved sign-up row and the recharge or
     * times-card record on any exception, checked ones included.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrgSingupInfoDto rechargePurchase(FillCourseInfoRequestDto fillCourseInfoRequestDto) {
        Preconditions.checkNotNull(fillCourseInfoRequestDto.getOrgId(), "orgId may not be null");
        // The org number always comes from the org account, replacing any value the caller sent;
        // Guava's checkNotNull throws NullPointerException when the account or its number is
        // missing.
        fillCourseInfoRequestDto.setOrgNumber(getOrgNumber(fillCourseInfoRequestDto.getOrgId()));
        Preconditions.checkNotNull(fillCourseInfoRequestDto.getOrgNumber(), "orgNumber may not be null");

        Long orgId = fillCourseInfoRequestDto.getOrgId();
        Long orgNumber = fillCourseInfoRequestDto.getOrgNumber();

        log.info("signUp--> orgId {}, signupPurchaseId {}", orgId, fillCourseInfoRequestDto.getSignupPurchaseId());

        // Lesson counts from -1 to 10000 are accepted: 10001 and -2 are rejected, and -1 passes.
        // The check is skipped when there is no times card or no lesson count.
        if (fillCourseInfoRequestDto.getTxPurchaseTimescard() != null &&
                fillCourseInfoRequestDto.getTxPurchaseTimescard().getLessonCount() != null &&
                (fillCourseInfoRequestDto.getTxPurchaseTimescard().getLessonCount() > 10000
                        || fillCourseInfoRequestDto.getTxPurchaseTimescard().getLessonCount() < -1)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "合同次数过大");
        }

        OrgSingupInfoDto dto = null;

        // POS_CARD means payment came first, so the purchase must already be confirmed before the
        // existing row is completed; FRONTED creates the row before payment; any other type is
        // rejected.
        if (fillCourseInfoRequestDto.getSignupType() == SignupType.POS_CARD.getCode()) {
            if (!signupService.isPurchaseSucce(
                    fillCourseInfoRequestDto.getSignupPurchaseId(), orgId, fillCourseInfoRequestDto.getCascadeId())) {
                throw new BussinessException(SignupErrorCode.PURCHASE_NOT_SUCCEED);
            }
            dto = rechargeAfterPay(fillCourseInfoRequestDto, orgId, orgNumber);
        } else if (fillCourseInfoRequestDto.getSignupType() == SignupType.FRONTED.getCode()) {
            dto = rechargeBeforePay(fillCourseInfoRequestDto, orgId, orgNumber);
        } else {
            throw new BussinessException(SignupErrorCode.UNKNOWN_PURCHASE_STATUS);
        }

        return dto;
    }

    /**
     * Reads only the "number" column of the org account. The long org id is narrowed with
     * intValue, and the method returns null when the account or its number is absent.
     */
    private Long getOrgNumber(Long orgId) {
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue(), new String[]{"number"});
        if (account == null) {
            return null;
        }
        Integer number = account.getNumber();
        return number != null ? number.longValue() : null;
    }

    /**
     * Creates a brand-new sign-up row for a payment that has not happened yet, so student pay
     * price is 0, purchase status is IN_PROGRESS and split result is PENDING.
     */
    private OrgSingupInfoDto rechargeBeforePay(FillCourseInfoRequestDto fillCourseInfoRequestDto, Long orgId, Long orgNumber) throws BussinessException {
        //先报名后付款
        double totalPrice = fillCourseInfoRequestDto.getTotalPrice();
        // Rounds to two decimals half-up before the range check, so 0.004 becomes 0.00 and is
        // rejected by the <= 0 test, while 100000.004 becomes 100000.00 and passes.
        totalPrice = new BigDecimal(totalPrice).setScale(2, RoundingMode.HALF_UP).doubleValue();
        if (totalPrice > 100000.0 || totalPrice <= 0) {
            throw new BussinessException(SignupErrorCode.TOTALPRICE_ERROR, SignupErrorCode.TOTALPRICE_ERROR.getMessage());
        }

        long begin = System.currentTimeMillis();
        // The purchase id and trade number come from remote calls that carry the request headers;
        // the trade number must parse as a long, or Long.parseLong throws and the transaction
        // rolls back.
        Long purchaseId = RestUtils.getPurchaseId(orgId, totalPrice, fillCourseInfoRequestDto.getHeaders());
        String tradeNo = RestUtils.getTradeNo(orgId, purchaseId, totalPrice, fillCourseInfoRequestDto.getHeaders());
        long end = System.currentTimeMillis();
        log.info("getPurchaseId--> {}，cost time={}", purchaseId, end - begin);

        //添加报名信息
        OrgSignupInfo orgSignupInfo = new OrgSignupInfo();
        orgSignupInfo.setStudentPayPrice(0L);
        orgSignupInfo.setPurchaseStatus(PayResult.IN_PROGRESS.getCode());
        orgSignupInfo.setStatus(DataStatus.NORMAL.getValue());
        orgSignupInfo.setCreateTime(new Date());
        orgSignupInfo.setSplitResult(SplitCourseResult.PENDING.getCode());
        // fillOrgSignupInfo runs after the status defaults. Because the new row has no pay type,
        // it also sets pay type to PAY_POS_CARD.
        fillOrgSignupInfo(fillCourseInfoRequestDto, orgSignupInfo, orgId, orgNumber);
        orgSignupInfo.setSignupPurchaseId(purchaseId);
        // A fronted sign-up uses the same purchase id both for sign-up and for payment.
        orgSignupInfo.setPayPurchaseId(purchaseId);
        orgSignupInfo.setTradeNo(Long.parseLong(tradeNo));
        // The cents value is computed from the request's unrounded price, not from the rounded
        // local copy; readers divide it by 100.0.
        orgSignupInfo.setTotalPrices(NumberUtil.multiply(fillCourseInfoRequestDto.getTotalPrice(), SignupService.HUNDRED, 0).longValue());
        orgSignupInfo.setHeaders(fillCourseInfoRequestDto.getHeaders());
        orgSignupInfo.setSourceType(fillCourseInfoRequestDto.getSourceType());
        orgSignupInfo.setOrderType(fillCourseInfoRequestDto.getTransferClassOrder());
        orgSignupInfo.setTxPurchaseTimescard(fillCourseInfoRequestDto.getTxPurchaseTimescard());
        saveOrUpdateSignupInfo(orgSignupInfo, true);

        //组织返回对象
        boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, fillCourseInfoRequestDto.getCascadeId());
        return buildOrgSignupInfoDto(orgSignupInfo, isShowMobile);
    }

    /**
     * Completes an existing row that the payment flow created. The row must exist for the given
     * purchase id and have signup type 0, or PURCHASEID_ERROR is thrown.
     */
    private OrgSingupInfoDto rechargeAfterPay(FillCourseInfoRequestDto fillCourseInfoRequestDto, Long orgId, Long orgNumber) throws BussinessException {
        //先付款后报名
        OrgSignupInfo orgSignupInfo = null;
        if (fillCourseInfoRequestDto.getSignupPurchaseId() != null) {
            orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(fillCourseInfoRequestDto.getSignupPurchaseId(), true);
        }
        if (orgSignupInfo == null || orgSignupInfo.getSignupType().intValue() != 0) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }

        // A split result of SUCCESS means the order was already processed (COURCE_CHANGE). Any
        // other code at or above PENDING is treated as a repeat submission, so only codes below
        // PENDING reach the update.
        if (orgSignupInfo != null && orgSignupInfo.getSplitResult() == SplitCourseResult.SUCCESS.getCode()) {
            throw new BussinessException(SignupErrorCode.COURCE_CHANGE);
        }
        if (orgSignupInfo.getSplitResult() >= SplitCourseResult.PENDING.getCode()) {
            throw new BussinessException(SignupErrorCode.REPEAT_SUBMIT);
        }

        //修改报名状态
        fillOrgSignupInfo(fillCourseInfoRequestDto, orgSignupInfo, orgId, orgNumber);
        orgSignupInfo.setSplitResult(SplitCourseResult.PENDING.getCode());

        // A cash payment is marked split SUCCESS right away; every other pay type stays PENDING.
        if (orgSignupInfo.getPayType() == PayType.CASH.getCode()){
            orgSignupInfo.setSplitResult(SplitCourseResult.SUCCESS.getCode());
        }else {
            orgSignupInfo.setSplitResult(SplitCourseResult.PENDING.getCode());
        }

        orgSignupInfo.setSourceType(fillCourseInfoRequestDto.getSourceType());
        saveOrUpdateSignupInfo(orgSignupInfo, true);

        //组织返回对象
        orgSignupInfo.setPurchaseStatus(PayResult.SUCCESS.getCode());
        boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, fillCourseInfoRequestDto.getCascadeId());
        return buildOrgSignupInfoDto(orgSignupInfo, isShowMobile);
    }

    /**
     * Copies student, org and order fields from the request onto the row. A pay type, remark or
     * cascade id already on the row is kept where the request gives none.
     */
    private void fillOrgSignupInfo(FillCourseInfoRequestDto fillCourseInfoRequestDto, OrgSignupInfo orgSignupInfo, Long orgId, Long orgNumber) throws BussinessException {
        long begin = System.currentTimeMillis();
        Long stuUserId = signupService.getStudent(fillCourseInfoRequestDto);
        long end = System.currentTimeMillis();
        log.debug("-->    getStudent cost{}", end - begin);
        orgSignupInfo.setUserId(stuUserId);
        orgSignupInfo.setStudentId(fillCourseInfoRequestDto.getStudentId());
        orgSignupInfo.setOrgId(orgId);
        orgSignupInfo.setOrgNumber(orgNumber);
        orgSignupInfo.setMobile(fillCourseInfoRequestDto.getStudentMobile());
        orgSignupInfo.setStudentName(fillCourseInfoRequestDto.getStudentName());
        orgSignupInfo.setOrderType(fillCourseInfoRequestDto.getTransferClassOrder());
        if (orgSignupInfo.getPayType() == null) {
            orgSignupInfo.setPayType(PayType.PAY_POS_CARD.getCode());
        }
        // An empty request remark keeps the row's current remark, and a null result is stored as
        // an empty string.
        orgSignupInfo.setRemark(StringUtils.isEmpty(fillCourseInfoRequestDto.getRemark()) ? orgSignupInfo.getRemark() : fillCourseInfoRequestDto.getRemark());
        orgSignupInfo.setRemark(orgSignupInfo.getRemark() == null ? "" : orgSignupInfo.getRemark());

        orgSignupInfo.setOperator("");
        orgSignupInfo.setUpdateTime(new Date());
        orgSignupInfo.setSignupType(fillCourseInfoRequestDto.getSignupType());

        // The cascade id is written only when the row has none or 0, so an existing non-zero
        // cascade id is never overwritten; a null request cascade id becomes 0.
        if (orgSignupInfo.getCascadeId() == null || orgSignupInfo.getCascadeId().intValue() == 0) {
            orgSignupInfo.setCascadeId(fillCourseInfoRequestDto.getCascadeId() == null ? 0 : fillCourseInfoRequestDto.getCascadeId().intValue());
        }
    }

    /**
     * Adds the balance of the student linked to the row's user id; only a student in NORMAL status
     * is read, and without one, or without a finance account, the balance is left unset.
     */
    private void fillSignupStudentInfo(OrgSingupInfoDto dto, OrgSignupInfo orgSignupInfo) {

        if (orgSignupInfo.getUserId() != null && orgSignupInfo.getUserId() > 0) {

            OrgStudent orgStudent = orgStudentDao.getStudent(orgSignupInfo.getOrgId(), orgSignupInfo.getUserId(), DataStatus.NORMAL.getValue());
            if (orgStudent != null) {
                TxStudentFinanceAccount txStudentFinanceAccount = txStudentFinanceAccountDao.getFinanceAccount(orgSignupInfo.getOrgId(), orgStudent.getId());
                if (txStudentFinanceAccount != null) {
                    dto.setStudentAccountBalance(txStudentFinanceAccount.getBalance() / 100d);
                }
            }
        }
    }

    /**
     * Rows with a positive id are updated and all others are inserted. An empty source type
     * defaults to TX_SIANGUP, which fillPayType later reports as SIGNUP.
     */
    private void saveOrUpdateSignupInfo(@NonNull OrgSignupInfo signupInfo, boolean saveRechargeInfo) {
        if (signupInfo == null) {
            throw new NullPointerException("signupInfo");
        }
        if (signupInfo.getSourceType() == null || signupInfo.getSourceType().intValue() == 0) {
            signupInfo.setSourceType(SignupSourceType.TX_SIANGUP.getCode());
        }
        if (signupInfo.getId() != null && signupInfo.getId() > 0) {
            orgSignupInfoDao.update(signupInfo);
        } else {
            orgSignupInfoDao.save(signupInfo);
        }
        // When requested, the order type chooses the follow-up record: RECHARGE_ORDER writes a
        // recharge record, TIMESCARD_ORDER writes a times-card record, and any other type writes
        // neither.
        if(saveRechargeInfo) {
            try {
            	//充值
                if(signupInfo.getOrderType().intValue()==TransferClassOrder.RECHARGE_ORDER.getCode()){
                	
                	txPurchaseRechargeService.saveRechargeBySignupinfo(signupInfo);
                }
                //合同
                if(signupInfo.getOrderType().intValue()==TransferClassOrder.TIMESCARD_ORDER.getCode()){
                	txPurchaseTimescardService.saveTimesCardBySignupinfo(signupInfo);
                }
            } catch (Exception e) {
                // Any exception from the recharge or timescard save, including a null order type,
                // is logged and passed on to the caller.
                log.error("保存充值或合同信息失败。e = {}", e);
                throw e;
            }
        }
    }


    /**
     * Turns a stored row into the display DTO, changing hundredths into currency units and filling
     * status, time, cascade label, trade number and an optional WeChat pay link.
     */
    private OrgSingupInfoDto buildOrgSignupInfoDto(OrgSignupInfo orgSignupInfo, boolean isShowMobile) {

        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgSignupInfo.getOrgId());
        OrgSingupInfoDto dto = new OrgSingupInfoDto();
        if (orgSignupInfo != null) {
            // The total must be set before fillPayType, which copies dto.getTotalPrice into the
            // cash, POS or online price field.
            dto.setTotalPrice(orgSignupInfo.getTotalPrices() / 100.0);
            fillPayType(dto, orgSignupInfo);
            fillSignupStudentInfo(dto, orgSignupInfo);
            dto.setStudentPayPrice(orgSignupInfo.getStudentPayPrice().doubleValue() / 100);
            dto.setRealTotalMoney(dto.getTotalPrice());
            dto.setOrgId(orgSignupInfo.getOrgId());
            // Fronted sign-ups show their creation time as sign-up time; others show the last
            // update time, which fillOrgSignupInfo set when the paid row was completed.
            if (dto.getSignupType() == SignupType.FRONTED.getCode()) {
                dto.setSignUpTime(orgSignupInfo.getCreateTime());
            } else {
                dto.setSignUpTime(orgSignupInfo.getUpdateTime());
            }
            // The cascade label is resolved only for rows whose purchase is DEAL_DONE: a null
            // cascade id is looked up as 0L, and a missing entry shows as an empty string. All
            // other rows show "--".
            if (orgSignupInfo.getPurchaseStatus().intValue() == OrgSinupPurchaseStatus.DEAL_DONE.getCode().intValue()) {
                dto.setPayTime(orgSignupInfo.getPayTime());
                String cascadeIdStr = cascadeMap.get(orgSignupInfo.getCascadeId() == null ? 0L : orgSignupInfo.getCascadeId().longValue());
                dto.setCascadeIdStr(cascadeIdStr == null ? "" : cascadeIdStr);
            } else {
                dto.setCascadeIdStr("--");
            }
            log.info("orgSignupInfo is:{} ", orgSignupInfo);
            int signupStatus = 0;
            dto.setTransferClassOrder(orgSignupInfo.getOrderType());
            dto.setOrderType(orgSignupInfo.getOrderType());
            if (dto.getOrderType() != TransferClassOrder.TRANSFER_ORDER.getCode()) {
                //需要将报名费算在总金额上
                dto.setShowTotalPrice((orgSignupInfo.getTotalPrices() + orgSignupInfo.getStudentPayPrice()) / 100.0);
                dto.setChinesePrice(DigitUppercaseUtils.digitUppercase(dto.getShowTotalPrice()));
                dto.setPurchaseEndTime(orgSignupInfo.getCreateTime() == null ? null : DateUtil.getDiffDateTime(orgSignupInfo.getCreateTime(), 7));
                dto.setOpType(0);
            }
            if (dto.getPayResult() == PayResult.SUCCESS.getCode()) {
                dto.setOpType(0);
            }
            log.info("signupStatus is:{} ", signupStatus);
            dto.setSignupPurchaseId(orgSignupInfo.getSignupPurchaseId());
            // A pay purchase id of 0 falls back to the sign-up purchase id.
            dto.setPayPurchaseId(orgSignupInfo.getPayPurchaseId() == 0 ? orgSignupInfo.getSignupPurchaseId() : orgSignupInfo.getPayPurchaseId());
            dto.setCreateTime(orgSignupInfo.getCreateTime());
            dto.setUpdateTime(orgSignupInfo.getUpdateTime());
            dto.setCourseInfos(Lists.newArrayList());
            dto.setId(orgSignupInfo.getId());
            // A deleted row is shown as CANCEL with opType 0, whatever its purchase state;
            // otherwise the DTO derives the status from purchase status and split result together.
            if (orgSignupInfo.getStatus().intValue() == DeleteStatus.DELETED.getValue()) {
                dto.setStatus(SignupStatus.CANCEL.getCode());
                dto.setOpType(0);
            } else {
                dto.setStatus(orgSignupInfo.getPurchaseStatus(), orgSignupInfo.getSplitResult());
            }
            // Blank remarks are shown as the placeholder "无".
            String remark = "无";
            if (org.apache.commons.lang.StringUtils.isNotBlank(orgSignupInfo.getRemark())) {
                remark = orgSignupInfo.getRemark();
            }
            // The trade number falls back to the sign-up purchase id when it is null or 0.
            if (orgSignupInfo.getTradeNo() != null && orgSignupInfo.getTradeNo() != 0L) {
                dto.setTradeNo(orgSignupInfo.getTradeNo().toString());
            } else {
                dto.setTradeNo(orgSignupInfo.getSignupPurchaseId().toString());
            }

            // A WeChat pay URL is requested only when request headers were kept on the row and the
            // total is positive; the amount is passed in currency units, so 1250 is sent as 12.5.
            if (CollectionUtils.isNotEmpty(orgSignupInfo.getHeaders()) && orgSignupInfo.getTotalPrices().doubleValue() > 0.0D) {
                String payUrlWinxin = RestUtils.getWeiXinPurchaseUrl(orgSignupInfo.getSignupPurchaseId(), orgSignupInfo.getOrgId(), orgSignupInfo.getTotalPrices().doubleValue() / 100.0D, orgSignupInfo.getHeaders());
                dto.setPayUrlWinxin(payUrlWinxin);
            }

            dto.setRemark(remark);
            dto.setOperator(orgSignupInfo.getOperator());
        }
        return dto;
    }


    /**
     * PayType.getCodeByPayType maps the stored pay type to a code: CASH puts the total in the cash
     * field, PAY_POS_CARD puts it in the POS field, and any other code puts it in the online
     * field.
     */
    private void fillPayType(OrgSingupInfoDto dto, OrgSignupInfo orgSignupInfo) {
        int payType = PayType.getCodeByPayType(orgSignupInfo.getPayType());
        if (payType == PayType.CASH.getCode()) {
            dto.setCashPayPrice(dto.getTotalPrice());
        } else if (payType == PayType.PAY_POS_CARD.getCode()) {
            dto.setPosPayPrice(dto.getTotalPrice());
        } else {
            dto.setOnlinePayPrice(dto.getTotalPrice());
        }
        // The internal TX_SIANGUP source type is reported as SIGNUP, and every other source type
        // passes through unchanged.
        dto.setSourceType(orgSignupInfo.getSourceType().intValue() == SignupSourceType.TX_SIANGUP.getCode().intValue()
                ? SignupSourceType.SIGNUP.getCode() : orgSignupInfo.getSourceType());
        // Pay result, pay type and signup type enums are looked up from the stored codes so the
        // DTO carries enum values as well as raw codes.
        dto.setPayResultEnum(PayResult.getPayResultByCode(orgSignupInfo.getPurchaseStatus()));
        dto.setPayTypeEnum(PayType.getPayTypeByCode(orgSignupInfo.getPayType()));
        dto.setSignupTypeEnum(SignupType.getTypeByCode(orgSignupInfo.getSignupType()));
    }
}
