/*
 * Manages an org's signup orders. Each OrgSignupInfo is keyed by a signup purchase id obtained
 * from RestUtils, stores its total in cents, and owns OrgSignupCourse rows that carry the same
 * purchase id. The list and detail views attach course rows by purchase id, then resolve course
 * records and teacher names in one batch, before building DTOs that convert cents back to yuan.
 * signUp branches on signup type: POS-card attaches courses to a paid purchase, front-desk creates
 * an unpaid order with a new purchase id and trade number, and online throws. Other methods mark
 * cash payment, soft-delete, sync paid status from the purchase table, and send SMS links capped
 * per mobile per day.
 */
package com.ixtavan.tianxiao.biz.signup.service.impl;

import com.ixtavan.commons.lang.utils.date.DateUtils;
import com.ixtavan.tianxiao.biz.signup.dto.OrgSingupInfoDto;
import com.ixtavan.tianxiao.biz.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.biz.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.biz.signup.dto.request.SingupListRequestDto;
import com.ixtavan.tianxiao.biz.signup.service.SignupService;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.constants.sms.SmsMessageType;
import com.ixtavan.tianxiao.constants.sms.SmsSendResult;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSinupPurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.TtsSmsDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.TtsSms;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupOnlinePayDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupOnlinePay;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.api.OrgCourseService;
import com.ixtavan.tianxiao.util.DigitUppercaseUtils;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.ShortUrlUtil;
import com.ixtavan.tianxiao.util.SmsSendUtil;
import com.ixtavan.tianxiao.util.encrypt.MD5Utils;
import com.ixtavan.tianxiao.util.properties.SignupProperties;
import com.ixtavan.tianxiao.util.rest.RestUtils;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under an explicit bean name, so injection by name must use bizSignupServiceImpl.
 */
@Service("bizSignupServiceImpl")
public class SignupServiceImpl implements SignupService {
    private static final Logger log = LoggerFactory.getLogger(SignupServiceImpl.class);
    /**
     * Converts between yuan and cents. For example, 12.34 yuan times HUNDRED gives 1234 cents.
     */
    public static final BigDecimal HUNDRED = new BigDecimal(100);

    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private OrgCourseTeacherDao orgCourseTeacherDao;
    @Resource
    private OrgSignupCourseDao orgSignupCourseDao;
    @Resource
    private OrgSignupInfoDao orgSignupInfoDao;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private UserDao userDao;
    @Resource
    private OrgSinupPurchaseDao orgSinupPurchaseDao;
    @Resource
    private OrgStudentCourseDao orgStudentCourseDao;
    @Resource
    private OrgSignupOnlinePayDao orgSignupOninePayDao;
    @Resource
    private CoursePurchaseDao coursePurchaseDao;
    @Resource
    private OrgCourseService orgCourseService;
    @Resource
    private TtsSmsDao ttsSmsDao;
    @Resource
    private OrgAccountDao orgAccountDao;
    
    /**
     * Loads only the number column of the org account, looked up by orgId as an int. Returns null
     * when there is no account or no number, and getSignupList and signUp then fail their
     * checkNotNull.
     */
    private Long getOrgNumber(Long orgId) {
    	OrgAccount account = orgAccountDao.getAccountById(orgId.intValue(), "number");
    	if (null == account) {
    		return null;
    	}
    	Integer number = account.getNumber();
    	return number != null ? number.longValue() : null;
    }

    @Override
    public List<OrgSingupInfoDto> getSignupList(SingupListRequestDto requestDto) {
    	Preconditions.checkNotNull(requestDto.getOrgId(), "orgId may not be null");
    	// Any orgNumber the caller sent is replaced by the number from the account.
    	requestDto.setOrgNumber(getOrgNumber(requestDto.getOrgId()));
    	Preconditions.checkNotNull(requestDto.getOrgNumber(), "orgNumber may not be null");
        String key = requestDto.getSearchKey();
        List<Long> purchaseIds = Lists.newArrayList();
        // A blank key skips the course-name lookup and leaves purchaseIds empty. The key is still
        // passed to the info query below.
        if (StringUtils.isNotBlank(key)) {
            //查询课程名获取课程id
            List<Long> courseIds = orgCourseDao.getCourseIdsByOrgNumberAndCourseName(requestDto.getOrgNumber(), key, 0);

            //在课程id 在purchaseid 中查找
            if (CollectionUtils.isNotEmpty(courseIds)) {
                // Course-name matches become purchase ids, limited to the request's time range.
                purchaseIds.addAll(orgSignupCourseDao.searchPurchaseIdByCourseId(courseIds, requestDto.getStartTime(),
                        requestDto.getEndTime()));
            }
        }
        // The request itself is passed last to supply the page.
        List<OrgSignupInfo> result = orgSignupInfoDao.getOrgSignupInfo(requestDto.getOrgId(), purchaseIds,
                requestDto.getPurchaseStatusCodes(), requestDto.getSplitCodes(), requestDto.getPayTypeCodes(), key,
                requestDto.getStartTime(), requestDto.getEndTime(), requestDto);
        if (CollectionUtils.isEmpty(result)) {
            return Collections.emptyList();
        }
        // Course rows must be attached first, because the builder gathers course ids from each
        // info's course list.
        loadSignupCourseInfo(result);
        // The org short name is looked up once and shared by all rows.
        return buildOrgSingupInfoDtos(result, orgInfoDao.getOrgShortNameByOrgId(requestDto.getOrgId().intValue()));
    }

    /**
     * Collects the course ids of every order first, so course records and teacher names each take
     * one batch call instead of one per order. An empty input returns an empty list with no
     * lookups.
     */
    private List<OrgSingupInfoDto> buildOrgSingupInfoDtos(Collection<OrgSignupInfo> orgSignupInfos, String orgName) {
        List<OrgSingupInfoDto> orgSingupInfoDtos = Lists.newArrayList();

        Set<Long> courseIds = Sets.newHashSet();

        if (CollectionUtils.isNotEmpty(orgSignupInfos)) {
            for (OrgSignupInfo orgSignupInfo : orgSignupInfos) {
                if (CollectionUtils.isNotEmpty(orgSignupInfo.getOrgSignupCourses())) {
                    for (OrgSignupCourse orgSignupCourse : orgSignupInfo.getOrgSignupCourses()) {
                        courseIds.add(orgSignupCourse.getOrgCourseId());
                    }
                }
            }
            Map<Long, OrgCourse> courseMap = orgCourseDao.getOrgCourseMap(courseIds);
            Map<Long, List<String>> courseTeacherNameMap = orgCourseService.getCourseIdTeacherNamesMap(courseIds);
            for (OrgSignupInfo orgSignupInfo : orgSignupInfos) {
                orgSingupInfoDtos.add(buildOrgSignupInfoDto(orgSignupInfo, orgName, courseMap, courseTeacherNameMap));
            }
        }
        return orgSingupInfoDtos;
    }

    private OrgSingupInfoDto buildOrgSignupInfoDto(OrgSignupInfo orgSignupInfo, String orgName,
                                                   Map<Long, OrgCourse> courseMap,
                                                   Map<Long, List<String>> courseTeacherNameMap) {
        OrgSingupInfoDto dto = new OrgSingupInfoDto();

        if (orgSignupInfo != null) {
            // The stored total is in cents, so 12345 becomes 123.45. The uppercase Chinese amount
            // is then derived from that yuan value.
            dto.setTotalPrice((double) orgSignupInfo.getTotalPrices() / 100.0);
            dto.setChinesePrice(DigitUppercaseUtils.digitUppercase(dto.getTotalPrice()));
            dto.setPayResultEnum(PayResult.getPayResultByCode(orgSignupInfo.getPurchaseStatus()));
            dto.setPayTypeEnum(PayType.getPayTypeByCode(orgSignupInfo.getPayType()));
            dto.setSignupTypeEnum(SignupType.getTypeByCode(orgSignupInfo.getSignupType()));
            dto.setOrgId(orgSignupInfo.getOrgId());
            dto.setOrgName(orgName);
            dto.setSignUpTime(orgSignupInfo.getCreateTime());
            dto.setSignupPurchaseId(orgSignupInfo.getSignupPurchaseId());
            dto.setCreateTime(orgSignupInfo.getCreateTime());
            dto.setUpdateTime(orgSignupInfo.getUpdateTime());
            dto.setCourseInfos(Lists.newArrayList());
            dto.setId(orgSignupInfo.getId());

            // The displayed status combines pay status and split result, and OrgSingupInfoDto does
            // the mapping.
            dto.setStatus(orgSignupInfo.getPurchaseStatus(), orgSignupInfo.getSplitResult());

            // A null or blank remark is shown as 无.
            String remark = "无";
            //如果代理员有填写备注
            if (StringUtils.isNotBlank(orgSignupInfo.getRemark())) {
                remark = orgSignupInfo.getRemark();
            }
            // When the trade number is missing or 0, the purchase id is shown in its place.
            if (orgSignupInfo.getTradeNo() == null || orgSignupInfo.getTradeNo() == 0) {
                dto.setTradeNo(orgSignupInfo.getSignupPurchaseId());
            } else {
                dto.setTradeNo(orgSignupInfo.getTradeNo());
            }
            dto.setRemark(remark);
            dto.setStudentId(orgSignupInfo.getUserId());
            dto.setStudentMobile(orgSignupInfo.getMobile());
            dto.setStudentName(orgSignupInfo.getStudentName());
            dto.setOperator(orgSignupInfo.getOperator());

            if (CollectionUtils.isNotEmpty(orgSignupInfo.getOrgSignupCourses())) {
                for (OrgSignupCourse orgSignupCourse : orgSignupInfo.getOrgSignupCourses()) {
                    Long courseId = orgSignupCourse.getOrgCourseId();
                    // Course name, number and teachers come from the batch maps, keyed by this
                    // row's course id.
                    dto.getCourseInfos().add(buildOrgSignupCourseDto(orgSignupCourse, courseMap.get(courseId),
                            courseTeacherNameMap.get(courseId)));
                }
            }

        }

        return dto;
    }

    private SignupCourseInfoDto buildOrgSignupCourseDto(OrgSignupCourse orgSignupCourse, OrgCourse orgCourse,
                                                        List<String> teacherNames) {
        SignupCourseInfoDto dto = new SignupCourseInfoDto();
        dto.setCount(orgSignupCourse.getCount());
        dto.setDiscount(orgSignupCourse.getCourseDiscount());
        dto.setOrgCourseId(orgSignupCourse.getOrgCourseId());
        // Stored cents are shown as yuan. For example, an originPrice of 9900 becomes 99.0.
        dto.setOriginPrice(orgSignupCourse.getOriginPrice().doubleValue() / 100);
        dto.setPreferential(orgSignupCourse.getPreferential().doubleValue() / 100);
        dto.setPayPrice(orgSignupCourse.getPayPrice().doubleValue() / 100);

        dto.setCourseName(orgCourse.getName());
        dto.setOrgCourseNumber(orgCourse.getNumber());
        dto.setTeacherNames(teacherNames);

        return dto;
    }

    // 按购买单号把报名课程挂到各报名信息上
    private void loadSignupCourseInfo(Collection<OrgSignupInfo> orgSignupInfos) {
        // Loads the courses of all orders in one query and groups them by purchase id. An order
        // with no matching rows keeps whatever course list it already had.
        List<Long> purchaseIds = Lists.newArrayList();
        for (OrgSignupInfo info : orgSignupInfos) {
            purchaseIds.add(info.getSignupPurchaseId());
        }

        List<OrgSignupCourse> signupCourses = orgSignupCourseDao.loadByPurchaseIds(purchaseIds);
        Map<Long, List<OrgSignupCourse>> signupCourseMaping = Maps.newHashMap();

        for (OrgSignupCourse orgSignupCourse : signupCourses) {
            Long purchaseId = orgSignupCourse.getSignupPurchaseId();
            if (!signupCourseMaping.containsKey(purchaseId)) {
                signupCourseMaping.put(purchaseId, new ArrayList<OrgSignupCourse>());
            }
            signupCourseMaping.get(purchaseId).add(orgSignupCourse);
        }

        for (OrgSignupInfo orgSignupInfo : orgSignupInfos) {
            Long purchaseId = orgSignupInfo.getSignupPurchaseId();
            if (signupCourseMaping.containsKey(purchaseId)) {
                orgSignupInfo.setOrgSignupCourses(signupCourseMaping.get(purchaseId));
            }
        }

    }


    /**
     * The single-order variant fetches course records, teacher names and org name for this order
     * alone. A null orgId is passed to the name lookup as null.
     */
    private OrgSingupInfoDto buildOrgSignupInfoDto(OrgSignupInfo orgSignupInfo) {
        Set<Long> courseIds = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(orgSignupInfo.getOrgSignupCourses())) {
            for (OrgSignupCourse orgSignupCourse : orgSignupInfo.getOrgSignupCourses()) {
                courseIds.add(orgSignupCourse.getOrgCourseId());
            }
        }
        Map<Long, OrgCourse> courseMap = orgCourseDao.getOrgCourseMap(courseIds);
        Map<Long, List<String>> courseTeacherNameMap = orgCourseService.getCourseIdTeacherNamesMap(courseIds);

        return buildOrgSignupInfoDto(orgSignupInfo,
                orgInfoDao.getOrgShortNameByOrgId(
                        orgSignupInfo.getOrgId() != null ? orgSignupInfo.getOrgId().intValue() : null), courseMap,
                courseTeacherNameMap);
    }

    //购买详情页
    @Override
    public OrgSingupInfoDto getSignupCourseInfo(Collection<Header> headers, Long signupPurchaseId, Long orgId) throws Exception {
        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(signupPurchaseId);
        // An order that belongs to another org raises the same PURCHASEID_ERROR as a missing
        // order.
        if (orgSignupInfo == null || !orgSignupInfo.getOrgId().equals(orgId)) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }
        orgSignupInfo.setOrgSignupCourses(orgSignupCourseDao.loadByPurchaseId(signupPurchaseId));

        OrgSingupInfoDto dto = buildOrgSignupInfoDto(orgSignupInfo);
        // For any status other than success, a fresh Alipay trade number and WeChat pay URL are
        // requested with the total in yuan (5000 cents becomes 50.0). A paid order keeps its
        // stored trade number.
        if (orgSignupInfo.getPurchaseStatus() != PayResult.SUCCESS.getCode()) {
            log.info("get new TradeNo while pay status is not success");
            Long tradeNo = 0L;
            //获取支付宝支付信息
            tradeNo = Long.valueOf(RestUtils.getTradeNo(orgSignupInfo.getOrgId(), orgSignupInfo.getSignupPurchaseId(),
                            (double) orgSignupInfo.getTotalPrices() / 100, headers));
            dto.setTradeNo(tradeNo);

            //获取微信支付信息
            String payUrlWinxin = "";
            payUrlWinxin = RestUtils.getWeiXinPurchaseUrl(signupPurchaseId,
                            orgSignupInfo.getOrgId(), (double) orgSignupInfo.getTotalPrices() / 100, headers);

            dto.setPayUrlWinxin(payUrlWinxin);
        }
        // Only createTime of the latest online-pay send is loaded, which tells when a pay link was
        // last sent.
        OrgSignupOnlinePay onlinePayRecord =
                orgSignupOninePayDao.getLastRecordByPurchaseId(signupPurchaseId, "createTime");
        if (onlinePayRecord != null) {
            dto.setLastSendTime(onlinePayRecord.getCreateTime());
        }
        return dto;

    }

    //直接购买,获取支付宝和微信信息
    @Override
    public OrgSingupInfoDto generarateTradeNo(Collection<Header> headers, double totalPrice,
                                              Long orgId) throws BussinessException {
        OrgSingupInfoDto dto = new OrgSingupInfoDto();
        // Negative totals are rejected, and zero is allowed.
        if (totalPrice < 0) {
            log.error("totalPrice = {} < 0.", totalPrice);
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "totalPrice < 0");
        }

        // The purchase id is created first because both the WeChat URL and the trade number are
        // requested for it.
        Long purchaseId = RestUtils.getPurchaseId(orgId, totalPrice, headers);
        //获取微信支付信息
        String payUrlWinxin = RestUtils.getWeiXinPurchaseUrl(purchaseId, orgId, totalPrice, headers);
        dto.setPayUrlWinxin(payUrlWinxin);

        //获取支付宝支付信息

        Long tradeNo = Long.valueOf(RestUtils.getTradeNo(orgId, purchaseId, totalPrice, headers));

        dto.setTradeNo(tradeNo);

        dto.setOrgId(orgId);
        dto.setTotalPrice(totalPrice);
        dto.setSignupPurchaseId(purchaseId);
        return dto;
    }

    @Override
    public OrgSingupInfoDto signUp(FillCourseInfoRequestDto fillCourseInfoRequestDto) throws BussinessException {

    	Preconditions.checkNotNull(fillCourseInfoRequestDto.getOrgId(), "orgId may not be null");
    	// As in getSignupList, orgNumber always comes from the org account rather than from the
    	// request.
    	fillCourseInfoRequestDto.setOrgNumber(getOrgNumber(fillCourseInfoRequestDto.getOrgId()));
    	Preconditions.checkNotNull(fillCourseInfoRequestDto.getOrgNumber(), "orgNumber may not be null");
    	Long orgId = fillCourseInfoRequestDto.getOrgId();
    	Long orgNumber = fillCourseInfoRequestDto.getOrgNumber();

        log.info("signUp--> orgId {}, signupPurchaseId {}",
                orgId, fillCourseInfoRequestDto.getSignupPurchaseId());
        if (fillCourseInfoRequestDto.getOrgNumber() == null) {
        	fillCourseInfoRequestDto.setOrgNumber(getOrgNumber(fillCourseInfoRequestDto.getOrgId()));
        }
        OrgSingupInfoDto dto = null;
        //刷卡付款
        if (fillCourseInfoRequestDto.getSignupType() == SignupType.POS_CARD.getCode()) {
            // A POS-card signup requires the purchase to be paid. isPurchaseSucce also inserts or
            // updates the order's info before signupAfterPay loads it.
            if (isPurchaseSucce(fillCourseInfoRequestDto.getSignupPurchaseId(), orgId)) {
                dto = signupAfterPay(fillCourseInfoRequestDto, orgId, orgNumber);
                return dto;
            } else {
                throw new BussinessException(SignupErrorCode.PURCHASE_NOT_SUCCEED);
            }
            //先报名
        } else if (fillCourseInfoRequestDto.getSignupType() == SignupType.FRONTED.getCode()) {
            // A front-desk signup creates the order now, and payment follows later, for example
            // through payByCash or an SMS link.
            dto = signupBeforePay(fillCourseInfoRequestDto, orgId, orgNumber);
            return dto;
            //在线支付
        } else if (fillCourseInfoRequestDto.getSignupType() == SignupType.ONLINE.getCode()) {
            return signupPayOnline(fillCourseInfoRequestDto, orgId, orgNumber);
        } else {

            // Any other signup type code is rejected.
            throw new BussinessException(SignupErrorCode.UNKNOWN_PURCHASE_STATUS);
        }
    }

    private OrgSingupInfoDto signupPayOnline(FillCourseInfoRequestDto fillCourseInfoRequestDto, Long orgId, Long orgNumber) {
        throw new UnsupportedOperationException("not implement....");
    }
    //先报名后支付

    private OrgSingupInfoDto signupBeforePay(FillCourseInfoRequestDto fillCourseInfoRequestDto, Long orgId, Long orgNumber) throws
            BussinessException {

        // Sums the submitted pay prices in yuan. An empty course list throws SIGNUPCOURSE_NULL.
        if (CollectionUtils.isNotEmpty(fillCourseInfoRequestDto.getCourseInfos())) {
            double totalPrice = 0;
            for (SignupCourseInfoDto signupCourseInfoDto : fillCourseInfoRequestDto.getCourseInfos()) {
                totalPrice += signupCourseInfoDto.getPayPrice();
            }

            if (totalPrice < 0) {
                throw new BussinessException(SignupErrorCode.TOTALPRICE_ERROR);
            }
            long begin = System.currentTimeMillis();

            // The purchase id and trade number are both requested with the summed total before
            // anything is saved.
            Long purchaseId = RestUtils.getPurchaseId(orgId, totalPrice, fillCourseInfoRequestDto.getHeaders());
            Long tradeNo = Long.valueOf(RestUtils.getTradeNo(orgId, purchaseId, totalPrice, fillCourseInfoRequestDto.getHeaders()));
            long end = System.currentTimeMillis();

            log.debug("signupBeforePay-->    RestUtils.getPurchaseId cost{}", end - begin);

            log.info("getPurchaseId--> {}", purchaseId);
            Date now = new Date();
            //构建signupInfo

            OrgSignupInfo orgSignupInfo = new OrgSignupInfo();
            // A new order starts with pay status in progress and split pending. fillOrgSignupInfo
            // then registers or updates the student and fills the student and org fields.
            orgSignupInfo.setCreateTime(new Date());
            orgSignupInfo.setSplitResult(SplitCourseResult.PENDING.getCode());
            orgSignupInfo.setPurchaseStatus(PayResult.IN_PROGRESS.getCode());
            fillOrgSignupInfo(fillCourseInfoRequestDto, orgSignupInfo, orgId, orgNumber);

            orgSignupInfo.setSignupPurchaseId(purchaseId);
            orgSignupInfo.setTradeNo(tradeNo);
            // The purchase id is written back into the request because fillOrgSignupCourse reads
            // it from there for every course row.
            fillCourseInfoRequestDto.setSignupPurchaseId(purchaseId);
            // Set to 1 after fillOrgSignupInfo has copied the request's type, so this value wins.
            orgSignupInfo.setSignupType(1);
            // The yuan total becomes whole cents, so 123.45 is stored as 12345.
            orgSignupInfo.setTotalPrices(NumberUtil.multiply(totalPrice, HUNDRED, 0).longValue());


            List<OrgSignupCourse> orgSignupCourses = Lists.newArrayList();
            for (SignupCourseInfoDto signupCourseInfoDto : fillCourseInfoRequestDto.getCourseInfos()) {
                // Each course's pay price is recomputed from origin price, discount, count and
                // preferential. The order total above was summed from the submitted pay prices
                // before this step.
                signupCourseInfoDto.setPayPrice(caculatePayPrice(signupCourseInfoDto));
                orgSignupCourses
                        .add(fillOrgSignupCourse(fillCourseInfoRequestDto, signupCourseInfoDto,
                                orgSignupInfo.getUserId(), now, orgId));
            }
            orgSignupInfo.setOrgSignupCourses(orgSignupCourses);
            // Inserts the order, then its course rows.
            saveOrUpdateSignupInfo(orgSignupInfo, true);

            return buildOrgSignupInfoDto(orgSignupInfo);
        } else {
            throw new BussinessException(SignupErrorCode.SIGNUPCOURSE_NULL);

        }
    }

    /**
     * Compares a stored row in cents with a submitted course in yuan on count, discount, origin
     * price and preferential, converting the yuan values ×100 at scale 0. Pay price is not
     * compared. A null stored row counts as equal.
     */
    public boolean signupCourseInfoEqual(OrgSignupCourse orgSignupCourse,
                                         SignupCourseInfoDto signupCourseInfoDto) {
        if (orgSignupCourse == null) {
            return true;
        }
        if (orgSignupCourse.getCount() != signupCourseInfoDto.getCount()) {
            return false;
        }
        if (orgSignupCourse.getCourseDiscount() != signupCourseInfoDto.getDiscount()) {
            return false;
        }
        if (orgSignupCourse.getOriginPrice().intValue()
                != NumberUtil.multiply(signupCourseInfoDto.getOriginPrice(), HUNDRED, 0).intValue()) {
            return false;
        }
        if (orgSignupCourse.getPreferential() !=
                NumberUtil.multiply(signupCourseInfoDto.getPreferential(), HUNDRED, 0).intValue()) {
            return false;
        }

        return true;
    }

    //先支付后报名
    private OrgSingupInfoDto signupAfterPay(FillCourseInfoRequestDto fillCourseInfoRequestDto, Long orgId, Long orgNumber) throws BussinessException {
        OrgSignupInfo orgSignupInfo = null;
        if (fillCourseInfoRequestDto.getSignupPurchaseId() != null) {
            orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(fillCourseInfoRequestDto.getSignupPurchaseId(), true);

            orgSignupInfo.setOrgSignupCourses(
                    orgSignupCourseDao.loadByPurchaseId(fillCourseInfoRequestDto.getSignupPurchaseId()));
        }
        // Only orders whose signupType is 0 can receive courses here, and any other order gives
        // PURCHASEID_ERROR. A split result of SUCCESS gives COURCE_CHANGE.
        if (orgSignupInfo != null && orgSignupInfo.getSignupType().intValue() == 0) {
            if (orgSignupInfo != null && orgSignupInfo.getSplitResult().intValue() == SplitCourseResult.SUCCESS.getCode()) {
                throw new BussinessException(SignupErrorCode.COURCE_CHANGE);
            }
            // A split result at or above PENDING's code means courses were already submitted, so
            // the call is treated as a repeat.
            if (orgSignupInfo.getSplitResult() >= SplitCourseResult.PENDING.getCode()) {
                throw new BussinessException(SignupErrorCode.REPEAT_SUBMIT);
            }
            fillOrgSignupInfo(fillCourseInfoRequestDto, orgSignupInfo, orgId, orgNumber);
            orgSignupInfo.setSplitResult(SplitCourseResult.PENDING.getCode());

            long totalNow = 0;
            long totalNew = 0;
            Date now = new Date();
            Map<Long, OrgSignupCourse> orgSignupCourseMap = new HashMap<>();
            List<OrgSignupCourse> orgSignupCoursesNew = Lists.newArrayList();
            List<OrgSignupCourse> orgSignupCoursesNow = Lists.newArrayList();
            // The existing rows are kept aside so they can be added back to the order after the
            // save, which writes only the new rows.
            orgSignupCoursesNow.addAll(orgSignupInfo.getOrgSignupCourses());
            if (CollectionUtils.isNotEmpty(orgSignupInfo.getOrgSignupCourses())) {
                for (OrgSignupCourse orgSignupCourse : orgSignupInfo.getOrgSignupCourses()) {
                    totalNow += orgSignupCourse.getPayPrice();
                    orgSignupCourseMap.put(orgSignupCourse.getOrgCourseId(), orgSignupCourse);
                }
            }
            // The paid total in cents must exceed what the existing rows already cover. Otherwise
            // nothing is left to attach, and the call counts as a repeat submit.
            if (orgSignupInfo.getTotalPrices() <= totalNow) {
                log.warn(" signupAfterPay get error:{}",
                        SignupErrorCode.REPEAT_SUBMIT.getMessage());
                throw new BussinessException(SignupErrorCode.REPEAT_SUBMIT);
            }

            if (CollectionUtils.isNotEmpty(fillCourseInfoRequestDto.getCourseInfos())) {
                for (SignupCourseInfoDto signupCourseInfoDto : fillCourseInfoRequestDto.getCourseInfos()) {
                    // A course already on the order must match its stored row exactly. A new
                    // course gets a recomputed pay price, which is added to totalNew in cents.
                    if (orgSignupCourseMap.containsKey(signupCourseInfoDto.getOrgCourseId())) {
                        if (!signupCourseInfoEqual(orgSignupCourseMap.get(signupCourseInfoDto.getOrgCourseId()),
                                signupCourseInfoDto)) {
                            log.warn(" fillCourseInfo get error:{}",
                                    SignupErrorCode.COURCE_CHANGE.getMessage());
                            throw new BussinessException(SignupErrorCode.COURCE_CHANGE);
                        }
                    } else {
                        signupCourseInfoDto.setPayPrice(caculatePayPrice(signupCourseInfoDto));
                        totalNew += NumberUtil.multiply(signupCourseInfoDto.getPayPrice(), HUNDRED, 0).longValue();

                        orgSignupCoursesNew.add(fillOrgSignupCourse(fillCourseInfoRequestDto, signupCourseInfoDto,
                                orgSignupInfo.getUserId(), now, orgId));
                    }
                }

            }
            // Example with a paid total of 30000: existing rows of 10000 plus new rows of 20000
            // give 30000 and split PENDING. New rows of 15000 give 25000, which is less than paid,
            // so the split becomes NOT_COMMIT. New rows of 25000 exceed the total and throw
            // TOTALPRICE_NOTMATCH.
            long total = totalNew + totalNow;
            if (total < 0) {
                throw new BussinessException(SignupErrorCode.TOTALPRICE_ERROR,
                        SignupErrorCode.TOTALPRICE_ERROR.getMessage());
            } else if (total > orgSignupInfo.getTotalPrices()) {
                throw new BussinessException(SignupErrorCode.TOTALPRICE_NOTMATCH,
                        SignupErrorCode.TOTALPRICE_NOTMATCH.getMessage());
            } else if (total < orgSignupInfo.getTotalPrices()) {
                log.warn("价格不正确 ：total = {},getTotalPrices = {}", total, orgSignupInfo.getTotalPrices());
                orgSignupInfo.setSplitResult(SplitCourseResult.NOT_COMMIT.getCode());
            } else {
                orgSignupInfo.setSplitResult(SplitCourseResult.PENDING.getCode());
            }
            // When there are new rows, only they are passed to the save. When there are none, the
            // existing list stays on the order and is what saveOrUpdateSignupInfo receives.
            if (CollectionUtils.isNotEmpty(orgSignupCoursesNew)) {
                orgSignupInfo.setOrgSignupCourses(orgSignupCoursesNew);
            }
            saveOrUpdateSignupInfo(orgSignupInfo, true);
            // The existing rows are appended after the save so the returned DTO lists every
            // course. The success status below is set only on this returned object, not saved.
            orgSignupInfo.getOrgSignupCourses().addAll(orgSignupCoursesNow);
            orgSignupInfo.setPurchaseStatus(PayResult.SUCCESS.getCode());
            return buildOrgSignupInfoDto(orgSignupInfo);
        } else {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }

    }

    /**
     * Computes originPrice × discount ÷ 100 × count − preferential, rounded half up to 2 decimals.
     * For example, 100 at discount 85 for 2 lessons less 10 gives 160.00. new BigDecimal(double)
     * keeps the exact binary value, and the final setScale rounds it off.
     */
    private double caculatePayPrice(SignupCourseInfoDto signupCourseInfoDto) {
        BigDecimal result = new BigDecimal(signupCourseInfoDto.getOriginPrice())
                .multiply(new BigDecimal(signupCourseInfoDto.getDiscount())).divide(HUNDRED)
                .multiply(new BigDecimal(signupCourseInfoDto.getCount()))
                .subtract(new BigDecimal(signupCourseInfoDto.getPreferential()))
                .setScale(2, RoundingMode.HALF_UP);
        return result.doubleValue();
    }

    /**
     * Builds a stored row with amounts converted from yuan to whole cents: origin price and
     * preferential as int, pay price as long.
     */
    private OrgSignupCourse fillOrgSignupCourse(FillCourseInfoRequestDto fillCourseInfoRequestDto,
                                                SignupCourseInfoDto signupCourseInfoDto,
                                                Long studentId, Date now, Long orgId) {
        OrgSignupCourse orgSignupCourse = new OrgSignupCourse();
        orgSignupCourse.setCount(signupCourseInfoDto.getCount());
        orgSignupCourse.setCourseDiscount((signupCourseInfoDto.getDiscount()));
        orgSignupCourse.setCreateTime(now);
        orgSignupCourse.setOrgCourseId(signupCourseInfoDto.getOrgCourseId());
        orgSignupCourse.setOrgId(orgId);
        orgSignupCourse
                .setOriginPrice(NumberUtil.multiply(signupCourseInfoDto.getOriginPrice(), HUNDRED, 0).intValue());
        orgSignupCourse
                .setPreferential(NumberUtil.multiply(signupCourseInfoDto.getPreferential(), HUNDRED, 0).intValue());
        // The purchase id is read from the request, so it must be set there before this call.
        // signupBeforePay sets it.
        orgSignupCourse.setSignupPurchaseId(fillCourseInfoRequestDto.getSignupPurchaseId());
        orgSignupCourse.setOrgCourseNumber(signupCourseInfoDto.getOrgCourseNumber());
        orgSignupCourse.setUserId(studentId);

        // The pay price is recomputed here rather than read from the DTO, so the stored value is
        // the same whether or not the caller already replaced it.
        orgSignupCourse.setPayPrice(
                NumberUtil.multiply(caculatePayPrice(signupCourseInfoDto), HUNDRED, 0).longValue());
        return orgSignupCourse;
    }

    /**
     * Creates or updates the student through RestUtils by mobile and name, then reads the user
     * back by mobile. Either step failing gives REGISTER_FAILED.
     */
    private User getStudent(FillCourseInfoRequestDto fillCourseInfoRequestDto) throws BussinessException {
        //创建或修改用户
        try {
            RestUtils.createStudent(fillCourseInfoRequestDto.getStudentMobile(), null, null,
                    fillCourseInfoRequestDto.getStudentName(), null);
        } catch (Exception e) {
            log.warn("create student get error:{}", e);
            throw new BussinessException(SignupErrorCode.REGISTER_FAILED);
        }

        //获取用户Id
        User student = userDao.getByMobile(fillCourseInfoRequestDto.getStudentMobile());
        if (student == null) {
            log.warn("can not found user by mobile:{}", fillCourseInfoRequestDto.getStudentMobile());
            throw new BussinessException(SignupErrorCode.REGISTER_FAILED);
        }
        return student;
    }

    private void fillOrgSignupInfo(FillCourseInfoRequestDto fillCourseInfoRequestDto, OrgSignupInfo orgSignupInfo,
                                   Long orgId, Long orgNumber) throws BussinessException {
        long begin = System.currentTimeMillis();
        // The returned user's id becomes the order's userId.
        User student = getStudent(fillCourseInfoRequestDto);

        long end = System.currentTimeMillis();

        log.debug("-->    getStudent cost{}", end - begin);
        orgSignupInfo.setUserId(student.getId());
        orgSignupInfo.setOrgId(orgId);
        orgSignupInfo.setOrgNumber(orgNumber);
        orgSignupInfo.setMobile(fillCourseInfoRequestDto.getStudentMobile());
        orgSignupInfo.setStudentName(fillCourseInfoRequestDto.getStudentName());
        // An existing pay type is kept, and only a missing one is set to PAY_POS_CARD.
        if (orgSignupInfo.getPayType() == null) {
            orgSignupInfo.setPayType(PayType.PAY_POS_CARD.getCode());
        }
        orgSignupInfo.setRemark(fillCourseInfoRequestDto.getRemark());
        // Every fill resets the operator to an empty string.
        orgSignupInfo.setOperator("");

        orgSignupInfo.setUpdateTime(new Date());
        orgSignupInfo.setSignupType(fillCourseInfoRequestDto.getSignupType());

    }

    //刷现金，现金支付
    @Transactional(rollbackFor = Exception.class)
    @Override
    public OrgSingupInfoDto payByCash(Long signupPurchaseId, Long orgId) throws BussinessException {
        // Only a front-desk order of the caller's org can be paid in cash. Any other signup type
        // gives PURCHASEID_ERROR.
        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(signupPurchaseId);
        if (orgSignupInfo == null || !orgSignupInfo.getOrgId().equals(orgId)) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        }
        orgSignupInfo.setOrgSignupCourses(orgSignupCourseDao.loadByPurchaseId(signupPurchaseId));

        // Gives the student access to each course before the order is marked paid.
        if (orgSignupInfo.getSignupType().intValue() != SignupType.FRONTED.getCode()) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        } else {
            //报名并且获得学习资格
            saveStudentCourse(orgSignupInfo);
            // A student-course link that fails to save is only logged, so the order is still
            // marked paid.
            OrgSignupInfo saveObj = new OrgSignupInfo();
            saveObj.setId(orgSignupInfo.getId());
            saveObj.setPayType(PayType.CASH.getCode());
            saveObj.setSplitResult(SplitCourseResult.SUCCESS.getCode());
            saveObj.setPurchaseStatus(1);
            // A fresh object holding only the id is updated on the three named columns, leaving
            // every other stored field untouched. The same purchase status of 1 is mirrored on the
            // returned order.
            orgSignupInfoDao.update(saveObj, false, "payType", "purchaseStatus", "splitResult");

            orgSignupInfo.setPayType(PayType.CASH.getCode());
            orgSignupInfo.setPurchaseStatus(1);
            return buildOrgSignupInfoDto(orgSignupInfo);
        }

    }


    //保存购买的课程的学生关系
    private void saveStudentCourse(@NonNull OrgSignupInfo orgSignupInfo) {
        // Creates one OrgStudentCourse per course row, with the order's org, student and mobile.
        // Each row's save is tried separately, so one failure does not stop the others.
        if (orgSignupInfo == null) {
            throw new NullPointerException("orgSignupInfo");
        }
        for (OrgSignupCourse course : orgSignupInfo.getOrgSignupCourses()) {
            OrgStudentCourse studentCourse = new OrgStudentCourse();
            studentCourse.setCourseId(course.getOrgCourseId());
            studentCourse.setCreateTime(new Date());
            studentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
            studentCourse.setOrgId(orgSignupInfo.getOrgId());
            studentCourse.setStudentId(orgSignupInfo.getUserId());
            studentCourse.setStudentMobile(orgSignupInfo.getMobile());
            studentCourse.setStudentName(orgSignupInfo.getStudentName());
            try {
                orgStudentCourseDao.save(studentCourse);
            } catch (Exception e) {
                log.warn("can not save student :{} into student course by error :{}", studentCourse, e);
                e.printStackTrace();
            }

        }

    }

    //删除报名信息
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delSignupInfo(Long signupPurchaseId, Long orgId) throws BussinessException {

        // Only id and orgId are loaded. Deletion sets isDel to 1 instead of removing the row.
        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(signupPurchaseId, "id", "orgId");
        if (orgSignupInfo == null || !orgSignupInfo.getOrgId().equals(orgId)) {
            throw new BussinessException(SignupErrorCode.PURCHASEID_ERROR);
        } else {
            OrgSignupInfo saveObj = new OrgSignupInfo();
            saveObj.setId(orgSignupInfo.getId());
            saveObj.setIsDel(1);
            orgSignupInfoDao.update(saveObj, false, "isDel");
        }
    }

    //交易单是否成功
    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean isPurchaseSucce(Long signupPurchaseId, Long orgId) throws BussinessException {
        // A null id or an id of 0 or less fails these Guava checks before any query.
        Preconditions.checkNotNull(signupPurchaseId);
        Preconditions.checkArgument(signupPurchaseId > 0, "purchase id can not be 0");
        //是否成功
        OrgSinupPurchase purchase = orgSinupPurchaseDao.getByPurchaseId(signupPurchaseId);
        // Only a purchase whose status equals SUCCESS counts as paid. A null or other status
        // returns false and writes nothing.
        if (purchase.getStatus() != null && purchase.getStatus() == PayResult.SUCCESS.getCode()) {
            OrgSignupInfo orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(signupPurchaseId, "id", "purchaseStatus");
            // Trade numbers are fetched from RestUtils for just this purchase id.
            Map<Long, Long> tradeNoMap = RestUtils.getTradeNoMap(
                    Lists.newArrayList(signupPurchaseId));
            // With no signup info yet, one is inserted from the purchase with no student (userId
            // 0), signup type POS_CARD and split NOT_COMMIT.
            if (orgSignupInfo == null) {
                insertSuccSignupInfo(purchase, tradeNoMap.get(signupPurchaseId));
            } else if (orgSignupInfo.getPurchaseStatus()!=PayResult.SUCCESS.getCode()) {
                // Existing unpaid info is updated with success status, the trade number and the
                // pay type from the purchase. A missing trade number throws PURCHASE_NOT_SUCCEED.
                // Already-paid info is left as it is.
                if (tradeNoMap.isEmpty() || !tradeNoMap.containsKey(signupPurchaseId)) {
                    throw new BussinessException(SignupErrorCode.PURCHASE_NOT_SUCCEED);
                }
                orgSignupInfo.setPurchaseStatus(PayResult.SUCCESS.getCode());
                // Maps the purchase's pay-type string to this module's PayType code.
                int payType = PayType.getPayTypeByTypeStr(purchase.getPayType()).getCode();
                orgSignupInfo.setTradeNo(tradeNoMap.get(signupPurchaseId));
                orgSignupInfo.setPayType(payType);
                orgSignupInfoDao.update(orgSignupInfo, "purchaseStatus", "tradeNo", "payType");
            }
            return true;
        }
        return false;

    }

    private OrgSignupInfo insertSuccSignupInfo(OrgSinupPurchase sinupPurchase, Long tradeNo) {
        log.info("create signup info from purchase:{}",
                sinupPurchase);
        OrgSignupInfo info = new OrgSignupInfo();
        info.setCreateTime(sinupPurchase.getPayTime());
        info.setIsDel(DeleteStatus.NORMAL.getValue());
        info.setMobile("");
        info.setOperator("");
        info.setOrgId(sinupPurchase.getOrgId());
        info.setOrgNumber(sinupPurchase.getOrgNumber());
        info.setPayType(PayType.getPayTypeByTypeStr(sinupPurchase.getPayType())
                .getCode());
        info.setPurchaseStatus(sinupPurchase.getStatus());
        info.setRemark("");
        info.setSignupPurchaseId(sinupPurchase.getPurchaseId());
        info.setSignupType(SignupType.POS_CARD.getCode());
        info.setSplitResult(SplitCourseResult.NOT_COMMIT.getCode());
        info.setStudentName("");
        // The purchase's total is multiplied by 100 here, so it is read as yuan and stored as
        // cents.
        info.setTotalPrices(NumberUtil.multiply(sinupPurchase.getTotalPrices(), HUNDRED, 0).longValue());
        info.setUpdateTime(new Date());
        info.setUserId(0L);
        info.setTradeNo(tradeNo);
        // Saved without course rows, which are attached by a later signUp.
        saveOrUpdateSignupInfo(info, false);
        return info;
    }

    //保存报名信息
    private void saveOrUpdateSignupInfo(@NonNull OrgSignupInfo signupInfo, boolean saveCourses) {
        if (signupInfo == null) {
            throw new NullPointerException("signupInfo");
        }
        // A positive id means an existing row to update, and anything else is inserted.
        if (signupInfo.getId() != null && signupInfo.getId() > 0) {
            orgSignupInfoDao.update(signupInfo);
        } else {
            orgSignupInfoDao.save(signupInfo);
        }
        // Course rows are saved only when asked for and the list is not empty. A
        // DuplicateKeyException from that batch is logged and ignored, so the info write stands.
        if (saveCourses && CollectionUtils.isNotEmpty(signupInfo.getOrgSignupCourses())) {
            try{
                orgSignupCourseDao.saveSignupCourses(signupInfo.getOrgSignupCourses());
            }catch(DuplicateKeyException e){
                log.warn("数据重复。e = {}",e);
            }
            
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean sendOnlinePaySms(@NonNull Long signupPurchaseId,
                                    @NonNull Long orgId, @NonNull String mobile) throws BussinessException {
        if (signupPurchaseId == null) {
            throw new NullPointerException("signupPurchaseId");
        }
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (mobile == null) {
            throw new NullPointerException("mobile");
        }
        // The order is looked up before the mobile is checked. A missing order, or one from
        // another org, gives PURCHASE_ID_INVALIDATE.
        OrgSignupInfo purchase = orgSignupInfoDao.searchByPurchaseId(signupPurchaseId);
        if (!ParamValidateUtils.validateMobile(mobile)) {
            throw new BussinessException(SignupErrorCode.MOBILE_FORMATE_ERROR);
        }
        if (purchase != null && purchase.getOrgId().equals(orgId)) {
            // No pay link is sent for an order that is already paid.
            if (purchase.getPurchaseStatus() == PayResult.SUCCESS.getCode()) {
                throw new BussinessException(SignupErrorCode.PURCHASE_ID_ALREADY_PAY_SUCC);
            }
            // No pay link is sent while the split result is NOT_COMMIT, which the code reports as
            // the signup having no course info.
            if (purchase.getSplitResult() == SplitCourseResult.NOT_COMMIT.getCode()) {
                throw new BussinessException(SignupErrorCode.SIGNUP_HAS_NOT_COURSE_INFO);
            }
            // Counts today's sends for this purchase and mobile. The cap is max.signup.count when
            // that value is numeric, and 3 otherwise, so with the default the fourth send of the
            // day fails.
            int count = orgSignupOninePayDao.countByMobileAndPurchaseId(signupPurchaseId,
                    mobile, DateUtils.getToday());
            String maxCountStr = SignupProperties.getProperty("max.signup.count");
            int maxCount = 3;
            if (StringUtils.isNumeric(maxCountStr)) {
                maxCount = Integer.parseInt(maxCountStr);
            }

            if (count >= maxCount) {
                throw new BussinessException(SignupErrorCode.SEND_SMS_COUNT_TOO_SOON);
            }

            OrgSignupOnlinePay onlinePay = new OrgSignupOnlinePay();
            onlinePay.setCreateTime(new Date());
            onlinePay.setPurchaseId(signupPurchaseId);
            onlinePay.setOrgId(orgId);
            onlinePay.setToMobile(mobile);
            // The key hashes the purchase id, mobile, current time and a random UUID with MD5, so
            // each send gets its own key. The link carries it, and the send record stores it.
            String smsKey = MD5Utils.MD5(
                    "TTS_SIGNUP_KEY" + signupPurchaseId + mobile + System.currentTimeMillis() + UUID.randomUUID());
            onlinePay.setSmsKey(smsKey);

            orgSignupOninePayDao.save(onlinePay);

            // Sending a pay link switches the order's pay type to online payment.
            purchase.setPayType(PayType.ONLINE_PAYMENT.getCode());
            orgSignupInfoDao.update(purchase, "payType");

            return createAndSaveTtsSms(onlinePay.getId(), mobile,
                    buildSmsContent("您正在报名『%s』的%s。费用%s元。点击链接完成缴费：%s", purchase, smsKey));

        } else {
            throw new BussinessException(SignupErrorCode.PURCHASE_ID_INVALIDATE);
        }


    }

    private String buildSmsContent(String smsTemplate, OrgSignupInfo purchase, String smsKey) {
        log.debug("buildSmsContent  purchaseId = {}", purchase.getSignupPurchaseId());
        // Only course id, origin price and pay price are loaded for the message.
        List<OrgSignupCourse> courses = orgSignupCourseDao.loadByPurchaseId(
                purchase.getSignupPurchaseId(), "orgCourseId", "originPrice", "payPrice");

        Set<Long> courseIds = Sets.newHashSet();

        // Collecting into a set removes duplicate course ids before the name lookup.
        CollectionUtils.collect(courses, new Transformer<OrgSignupCourse, Long>() {

            @Override
            public Long transform(OrgSignupCourse input) {
                return input.getOrgCourseId();
            }
        }, courseIds);

        Map<Long, String> courseName = orgCourseDao.getCourseNameMap(courseIds);
        log.debug("courseIds = {} courseName={}", courseIds, courseName);
        String orgName = orgInfoDao.getOrgShortNameByOrgId(purchase.getOrgId().intValue());

        String cName = null;
        // Only the first row's name is used, wrapped in 『』.
        for (OrgSignupCourse course : courses) {
            if (cName == null) {
                cName = "『" + courseName.get(course.getOrgCourseId()) + "』";
            }
        }
        String h5Url = ShortUrlUtil.getShortUrl(
                SignupProperties.getProperty("signup.online.pay.url") + "?smsKey=" + smsKey);
        // 等课程 is appended when more than one course name was found. For example, two courses and
        // 45000 cents give "『name』等课程" and 450.0 yuan.
        if (courseName.size() > 1) {
            cName += "等课程";
        }
        // The org name fills the template's own 『%s』, and the pay URL carries smsKey as a query
        // parameter and is shortened.
        return String.format(smsTemplate, orgName, cName, purchase.getTotalPrices() / 100.0, h5Url);
    }

    @Override
    public boolean sendSignUpSms(@NonNull Long signupPurchaseId,
                                 @NonNull Long orgId, @NonNull String mobile) throws BussinessException {
        if (signupPurchaseId == null) {
            throw new NullPointerException("signupPurchaseId");
        }
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (mobile == null) {
            throw new NullPointerException("mobile");
        }
        log.info("sendSignUpSms signupPurchaseId={},orgId={},mobile={}", signupPurchaseId, orgId, mobile);
        // Unlike sendOnlinePaySms, there is no pay-status or split check and the pay type is not
        // changed. Only ownership and the daily cap apply.
        OrgSignupInfo purchase = orgSignupInfoDao.searchByPurchaseId(signupPurchaseId);


        if (!ParamValidateUtils.validateMobile(mobile)) {
            throw new BussinessException(SignupErrorCode.MOBILE_FORMATE_ERROR);
        }
        if (purchase != null && purchase.getOrgId().equals(orgId)) {
            // Shares the same send-record table and daily cap as the pay-link SMS, so both kinds
            // of message count toward one limit.
            int count = orgSignupOninePayDao.countByMobileAndPurchaseId(signupPurchaseId,
                    mobile, DateUtils.getToday());

            log.debug("count={}", count);
            String maxCountStr = SignupProperties.getProperty("max.signup.count");
            int maxCount = 3;
            if (StringUtils.isNumeric(maxCountStr)) {
                maxCount = Integer.parseInt(maxCountStr);
            }

            if (count >= maxCount) {
                throw new BussinessException(SignupErrorCode.SEND_SMS_COUNT_TOO_SOON);
            }

            OrgSignupOnlinePay onlinePay = new OrgSignupOnlinePay();
            onlinePay.setCreateTime(new Date());
            onlinePay.setPurchaseId(signupPurchaseId);
            onlinePay.setOrgId(orgId);
            onlinePay.setToMobile(mobile);
            String smsKey = MD5Utils.MD5(
                    "TTS_SIGNUP_KEY" + signupPurchaseId + mobile + System.currentTimeMillis() + UUID.randomUUID());
            onlinePay.setSmsKey(smsKey);
            orgSignupOninePayDao.save(onlinePay);

            return createAndSaveTtsSms(onlinePay.getId(), mobile,
                    buildSmsContent("恭喜您成功报名『%s』的%s。费用%s元。点击链接查看报名凭证：%s", purchase, smsKey));
        } else {
            throw new BussinessException(SignupErrorCode.PURCHASE_ID_INVALIDATE);
        }
    }

    private boolean createAndSaveTtsSms(Long onlinePayId, String mobile, String content) {
        TtsSms sms = new TtsSms();

        sms.setContent(content);
        sms.setMessageType(SmsMessageType.NOTIFY.getCode());
        sms.setMobile(mobile);
        // The SMS is sent before the record is written, and the record stores the outcome as
        // SUCCESS or FAILED.
        boolean sendResult =
                SmsSendUtil.sendSms(mobile, content, SmsMessageType.NOTIFY.getCode(), null, null, true);
        sms.setSendResult(sendResult ? SmsSendResult.SUCCESS.getValue() : SmsSendResult.FAILED.getValue());
        sms.setSendSmsKey(onlinePayId);
        // A failure to save the record is only logged, so the return value reflects the send
        // alone.
        try {
            ttsSmsDao.save(sms);
        } catch (Exception e) {
            log.warn("save sms record catch error:{}", e);
        }

        log.info("send sms to :{},onlinePayId:{} is succ:{}", mobile, onlinePayId, sendResult);
        return sendResult;

    }

}
