/*
 * Serves the student-facing order flow for an organisation's courses. It counts and lists a
 * student's signup orders, shows one order, checks course capacity and earlier purchases before
 * signup, creates the order through SignupService, and issues or re-issues a payment link. The
 * read paths share one pattern: gather course ids from signup-course rows, load those courses in
 * one query, fetch cover URLs and teacher names in bulk, then pass all three maps to
 * buildCourseInfos. Cancel and delete are handed to SignupService only after getOrderInOrg
 * confirms the order belongs to the organisation. generateUrl keeps the buyer's user id and
 * student role in Redis for 60 seconds under a per-purchase key and signs that key into the link.
 */
package com.ixtavan.tianxiao.biz.wx.service.impl;

import com.ixtavan.tianxiao.biz.wx.dto.request.RedisContent;
import com.ixtavan.tianxiao.biz.wx.dto.response.WxOrderNumRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.WxOrderRespDto;
import com.ixtavan.tianxiao.biz.wx.service.WxOrderService;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.constants.signup.GsxPayType;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSinupPurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.wx.constant.WxOrderStatus;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.constant.OrgSinupPurchaseStatus;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.wx.api.WxCommonCounterService;
import com.ixtavan.tianxiao.sal.wx.enums.WxErrorCode;
import com.ixtavan.tianxiao.sal.wx.model.WxCommonCounterKey;
import com.ixtavan.tianxiao.sal.wx.util.ValidateUtil;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.encrypt.MD5Utils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.util.properties.UrlProperties;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("wxOrderService")
public class WxOrderServiceImpl implements WxOrderService {

    private static final Logger log = LoggerFactory.getLogger(WxOrderServiceImpl.class);

    /**
     * Format for the Redis key that generateUrl builds per purchase. Purchase 42 gives
     * "pay:auth:TX_WX_KEY_42". The same string is also the input to getAuthSign and the key
     * parameter of the payment link, so these three must stay in step.
     */
    private static final String PAY_REDIS_PRE = "pay:auth:TX_WX_KEY_%s";

    @Autowired
    private OrgSinupPurchaseDao orgSinupPurchaseDao;
    @Autowired
    private SignupService signupService;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private StorageDao storageDao;
    /**
     * Optional injection, so the bean can start without it. It is used only in saveContent, which
     * runs on every paid order when a payment link is made.
     */
    @Autowired(required = false)
    @Qualifier("payRedisTemplate")
    private RedisTemplate<String, String> payRedisTemplate;
    @Autowired
    private WxCommonCounterService wxCommonCounterService;
    @Autowired
    private OrgCourseTeacherDao orgCourseTeacherDao;

    /**
     * Pay-type codes offered to desktop clients. generateUrl joins them with commas in insertion
     * order into the pay_type parameter. They are filled once in the static block below and never
     * changed afterwards.
     */
    private static List<String> PC_PAY_TYPES = new ArrayList<>();
    /**
     * Pay-type codes offered to mobile clients, joined the same way as the desktop list. The QR
     * types appear in both lists.
     */
    private static List<String> M_PAY_TYPES = new ArrayList<>();

    static {
        //pc端
        PC_PAY_TYPES.add(GsxPayType.ALI_PC_PAY.getType());
        PC_PAY_TYPES.add(GsxPayType.ALI_QR_PAY.getType());
        PC_PAY_TYPES.add(GsxPayType.WEIXIN_QR_PAY.getType());
        PC_PAY_TYPES.add(GsxPayType.BANK_PAY.getType());
        //移动端
        M_PAY_TYPES.add(GsxPayType.ALI_M_PAY.getType());
        M_PAY_TYPES.add(GsxPayType.ALI_QR_PAY.getType());
        M_PAY_TYPES.add(GsxPayType.WEIXIN_JS_PAY.getType());
        M_PAY_TYPES.add(GsxPayType.WEIXIN_QR_PAY.getType());
        M_PAY_TYPES.add(GsxPayType.BILL_POS_PAY.getType());
    }

    @Override
    @Transactional(readOnly = true)
    public WxOrderNumRespDto getOrderNumInfo(Long orgId, Long userId) {
        WxOrderNumRespDto wxOrderNumRespDto = new WxOrderNumRespDto();
        wxOrderNumRespDto.setNotPaidNum(
                orgSignupInfoDao.countByOrgIdUserIdStatus(orgId, userId, WxOrderStatus.NOT_PAY.getCode()));
        wxOrderNumRespDto
                .setPaidNum(orgSignupInfoDao.countByOrgIdUserIdStatus(orgId, userId, WxOrderStatus.FINISH.getCode()));
        wxOrderNumRespDto
                .setOrderNum(orgSignupInfoDao.countByOrgIdUserIdStatus(orgId, userId, WxOrderStatus.ALL.getCode()));
        return wxOrderNumRespDto;
    }

    @Override
    @Transactional(readOnly = true)
    public List<WxOrderRespDto> getOrderList(Long orgId, Long studentId, Integer status, PageDto pageDto) {
        // Throws if the org is missing or deleted, the student is missing or deleted, or the
        // student belongs to another org, so nothing is read for a foreign student.
        OrgStudent orgStudent = validateStudent(orgId, studentId);
        List<WxOrderRespDto> list = new ArrayList<>();
        List<OrgSignupInfo> signupInfos = orgSignupInfoDao
                .getSignupInfoList(orgId, orgStudent.getUserId(), status, pageDto);
        if (CollectionUtils.isNotEmpty(signupInfos)) {
            Map<Long, List<Long>> purchaseCourseMap = new HashMap<>();
            //orgcourse map
            Map<Long, OrgCourse> courseMap = new HashMap<>();
            Map<Long, String> coverMap = new HashMap<>();
            Map<Long, List<String>> courseTeacherMap = new HashMap<>();
            // Collects the distinct signupPurchaseId values of the page's orders, so the course
            // rows for all of them load in one call.
            Set<Long> purchaseIds = BaseUtils.getPropertiesList(signupInfos, "signupPurchaseId");
            List<OrgSignupCourse> signupCourses = orgSignupCourseDao.loadByPurchaseIds(purchaseIds);
            if (CollectionUtils.isNotEmpty(signupCourses)) {
                Set<Long> courseIds = new HashSet<>();
                // Groups course ids under their purchase id and keeps a flat set for the single
                // course query. If purchase 7 has rows for courses 3 and 5, purchaseCourseMap maps
                // 7 to [3, 5] and courseIds becomes {3, 5}.
                for (OrgSignupCourse signupCourse : signupCourses) {
                    List<Long> subList = purchaseCourseMap.get(signupCourse.getSignupPurchaseId());
                    if (subList == null) {
                        subList = new ArrayList<>();
                        purchaseCourseMap.put(signupCourse.getSignupPurchaseId(), subList);
                    }
                    subList.add(signupCourse.getOrgCourseId());
                    courseIds.add(signupCourse.getOrgCourseId());
                }
                List<OrgCourse> courseList = orgCourseDao.getCourseList(getOrgNumber(orgId), courseIds, "", null, null,
                        null, null, null, null, null);
                if (CollectionUtils.isNotEmpty(courseList)) {
                    courseMap = BaseUtils.listToMap(courseList, "id");
                    Set<Long> coverIds = BaseUtils.getPropertiesList(courseList, "cover");
                    coverMap = cacheCoverUrl(coverIds);
                }
                // Uses the ids of courses actually found. When the course query returns nothing,
                // courseMap is still the empty map and cacheTeacher skips the DAO.
                courseTeacherMap = cacheTeacher(courseMap.keySet());
            }

            for (OrgSignupInfo signupInfo : signupInfos) {
                WxOrderRespDto dto = new WxOrderRespDto();
                dto.setId(signupInfo.getId());
                // The stored total is divided by 100 for display, so a stored 12345 becomes
                // 123.45.
                dto.setTotalPrice(signupInfo.getTotalPrices().doubleValue() / 100);
                dto.setSignUpTime(signupInfo.getCreateTime());
                dto.setPurchaseId(signupInfo.getSignupPurchaseId());
                // An order with no signup-course rows gets null from purchaseCourseMap, and
                // buildCourseInfos turns that into an empty list.
                dto.setCourseInfos(buildCourseInfos(purchaseCourseMap.get(signupInfo.getSignupPurchaseId()), courseMap,
                        coverMap, courseTeacherMap));
                dto.setTradeNo(signupInfo.getTradeNo());
                // The row's own deleted flag takes priority: a deleted order shows as cancelled
                // whatever its purchase status. Only rows that are not deleted take their status
                // from the purchase status mapping.
                if (signupInfo.getStatus() != null && signupInfo.getStatus() == DeleteStatus.DELETED.getValue()) {
                    dto.setWxOrderStatus(WxOrderStatus.CANCEL.getCode());
                } else {
                    dto.setWxOrderStatus(WxOrderStatus.getOrderStatus(signupInfo.getPurchaseStatus()));
                }
                // Pay time and pay type are filled only for finished purchases. The pay type is
                // turned into text through PayType, so a finished row needs a non-null pay type
                // here.
                if (signupInfo.getPurchaseStatus().intValue() == OrgSinupPurchaseStatus.DEAL_DONE.getCode().intValue()) {
                    dto.setPayTime(signupInfo.getPayTime());
                    dto.setPayType(signupInfo.getPayType());
                    dto.setPayTypeStr(PayType.getPayTypeByTypeStr(signupInfo.getPayType().toString()).getNote());
                }
                list.add(dto);
            }
        }
        return list;
    }

    @Override
    @Transactional(readOnly = true)
    public WxOrderRespDto getOrderInfo(Long orgId, Long purchaseId) {
        // Runs SignupService's purchase check before the order is read and does not use the
        // boolean it returns.
        signupService.isPurchaseSucce(purchaseId, orgId, -1);
        OrgSignupInfo signupInfo = orgSignupInfoDao.getByPurchaseId(orgId, purchaseId);
        Map<Long, List<Long>> purchaseCourseMap = new HashMap<>();
        Map<Long, OrgCourse> courseMap = new HashMap<>();
        Map<Long, String> coverMap = new HashMap<>();
        Map<Long, List<String>> courseTeacherMap = new HashMap<>();
        List<OrgSignupCourse> signupCourses = orgSignupCourseDao.loadByPurchaseId(purchaseId);
        // Running total of each signup-course row's preferential value, in the same scale as the
        // stored price.
        Integer sumPreferential = 0;
        if (CollectionUtils.isNotEmpty(signupCourses)) {
            Set<Long> courseIds = new HashSet<>();
            for (OrgSignupCourse signupCourse : signupCourses) {
                List<Long> subList = purchaseCourseMap.get(signupCourse.getSignupPurchaseId());
                if (subList == null) {
                    subList = new ArrayList<>();
                    purchaseCourseMap.put(signupCourse.getSignupPurchaseId(), subList);
                }
                subList.add(signupCourse.getOrgCourseId());
                courseIds.add(signupCourse.getOrgCourseId());
                // With two rows worth 500 and 300, sumPreferential ends at 800, and it is shown
                // below as 8.0.
                sumPreferential += signupCourse.getPreferential();
            }
            List<OrgCourse> courseList = orgCourseDao
                    .getCourseList(getOrgNumber(orgId), courseIds, "", null, null, null, null, null, null, null);
            if (CollectionUtils.isNotEmpty(courseList)) {
                courseMap = BaseUtils.listToMap(courseList, "id");
                Set<Long> coverIds = BaseUtils.getPropertiesList(courseList, "cover");
                coverMap = cacheCoverUrl(coverIds);
            }
            courseTeacherMap = cacheTeacher(courseMap.keySet());
        }
        WxOrderRespDto dto = new WxOrderRespDto();
        dto.setId(signupInfo.getId());
        dto.setTotalPrice(signupInfo.getTotalPrices().doubleValue() / 100);
        dto.setTotalPreferential(sumPreferential.doubleValue() / 100);
        dto.setSignUpTime(signupInfo.getCreateTime());
        dto.setPurchaseId(signupInfo.getSignupPurchaseId());
        dto.setCourseInfos(buildCourseInfos(purchaseCourseMap.get(signupInfo.getSignupPurchaseId()), courseMap, coverMap,
                courseTeacherMap));
        dto.setTradeNo(signupInfo.getTradeNo());
        if (signupInfo.getStatus() != null && signupInfo.getStatus() == DeleteStatus.DELETED.getValue()) {
            dto.setWxOrderStatus(WxOrderStatus.CANCEL.getCode());
        } else {
            dto.setWxOrderStatus(WxOrderStatus.getOrderStatus(signupInfo.getPurchaseStatus()));
        }
        if (signupInfo.getPurchaseStatus().intValue() == OrgSinupPurchaseStatus.DEAL_DONE.getCode().intValue()) {
            dto.setPayTime(signupInfo.getPayTime());
            dto.setPayType(signupInfo.getPayType());
            dto.setPayTypeStr(PayType.getPayTypeByTypeStr(signupInfo.getPayType().toString()).getNote());
        }
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> addOrder(FillCourseInfoRequestDto fillCourseInfoRequestDto, boolean isPC) {
        Long orgNum = getOrgNumber(fillCourseInfoRequestDto.getOrgId());
        List<SignupCourseInfoDto> courseInfos = fillCourseInfoRequestDto.getCourseInfos();
        // An empty or null course list is rejected before any lookup.
        if(CollectionUtils.isEmpty(courseInfos)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "请选择购买课程");
        }
        Set<String> courseIdStrs = new HashSet<>();
        Set<Long> courseIds = new HashSet<>();
        for(SignupCourseInfoDto courseDto : courseInfos) {
            // Every course id must be present and positive, and one bad entry fails the whole
            // order. The ids are kept both as Longs for the course query and as Strings because
            // the counter service is keyed by text.
            if(courseDto.getOrgCourseId() != null && courseDto.getOrgCourseId() > 0) {
                courseIds.add(courseDto.getOrgCourseId());
                courseIdStrs.add(courseDto.getOrgCourseId().toString());
            } else {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单内课程信息错误");
            }
        }
        // Fetches the current order counts for these courses. Courses with no counter entry are
        // left out of the map and so are never checked against capacity.
        Map<String, Long> counterMap = wxCommonCounterService
                .getMapByKeys(WxCommonCounterKey.MainKeyType.course_order_count.name(), courseIdStrs);
        // The course query runs only when at least one requested course has a counter.
        if(counterMap != null && counterMap.size() > 0) {
            List<OrgCourse> courseList = orgCourseDao.getCourseList(orgNum, courseIds, null, 0, null, null, null, null, null, null, "id", "maxStudent", "name");
            for(OrgCourse orgCourse : courseList) {
                if(counterMap.containsKey(orgCourse.getId().toString())) {
                    //用户超出了
                    if(counterMap.get(orgCourse.getId().toString()) >= orgCourse.getMaxStudent()) {
                        throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, orgCourse.getName() + "已订满,请选购其他课程");
                    }
                }
            }
        }
        OrgSingupInfoDto data = signupService.signUp(fillCourseInfoRequestDto);
        //生成一个增强链接
        Long purchaseId = data.getSignupPurchaseId();
        // A missing or non-positive purchase id from signUp is treated as a failed purchase and
        // throws.
        if (purchaseId != null && purchaseId > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("purchaseId", purchaseId);//返回订单参数
            // A zero total means no payment is needed, so the caller gets freeSuccess true and no
            // payUrl. Any other total gets a link built for the org number and the client type.
            if (data.getTotalPrice() == 0) {
                map.put("freeSuccess", true);//免费
            } else {
                map.put("freeSuccess", false);//收费
                map.put("payUrl", generateUrl(data.getStudentId(), purchaseId, orgNum, isPC));
            }
            return map;
        } else {
            throw new BussinessException(WxErrorCode.BUY_FAILD);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> payOrder(Long orgId, Long purchaseId, boolean isPC) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(purchaseId != null && purchaseId > 0, "订单号错误");
        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.getByPurchaseId(orgId, purchaseId);//查询订单
        // Missing orders and orders flagged in isDel are reported as not found before their status
        // is looked at.
        if (orgSignupInfo != null && orgSignupInfo.getIsDel() != DeleteStatus.DELETED.getValue()) {
            Integer purchaseStatus = orgSignupInfo.getPurchaseStatus();
            // Only DEALING orders get a fresh link. The link is issued for the order's own userId,
            // so the stored Redis content names the buyer and not the caller.
            if (purchaseStatus.intValue() == OrgSinupPurchaseStatus.DEALING.getCode().intValue()) {
                //订单待处理，重新获取支付链接
                Long userId = orgSignupInfo.getUserId();
                String payUrl = generateUrl(userId, purchaseId, getOrgNumber(orgId), isPC);
                Map<String, Object> data = new HashMap<>();
                data.put("purchaseId", purchaseId);
                data.put("payUrl", payUrl);
                return data;
            } else if (orgSignupInfo.getStatus() == DeleteStatus.DELETED.getValue()
                    && purchaseStatus.intValue() == OrgSinupPurchaseStatus.DEAL_CANCEL.getCode().intValue()) {
                //订单已取消
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "订单已取消");
            } else if (purchaseStatus.intValue() == OrgSinupPurchaseStatus.DEAL_DONE.getCode().intValue()) {
                //订单已完成
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "订单已完成");
            } else {
                //交易失败
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "交易失败");
            }
        } else {
            //订单不存在
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单不存在或已被删除");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelOrder(Long orgId, Long orderId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(orderId != null && orderId > 0, "订单id错误");
        OrgSignupInfo orgSignupInfo = getOrderInOrg(orgId, orderId);
        if (orgSignupInfo != null && orgSignupInfo.getIsDel() != DeleteStatus.DELETED.getValue()) {
            signupService.cancelSignupInfo(orgSignupInfo.getSignupPurchaseId(), orgId);
        } else {
            //订单不存在
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单不存在或已被删除");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteOrder(Long orgId, Long orderId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(orderId != null && orderId > 0, "订单id错误");
        OrgSignupInfo orgSignupInfo = getOrderInOrg(orgId, orderId);
        if (orgSignupInfo != null && orgSignupInfo.getIsDel() != DeleteStatus.DELETED.getValue()) {
            signupService.delSignupInfo(orgSignupInfo.getSignupPurchaseId(), orgId);
        } else {
            //订单不存在
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单不存在或已被删除");
        }
    }

    @Override
    public OrgSingupInfoDto getBuyCourseInfo(Long orgId, Long studentId, Collection<Long> ids) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(studentId != null && studentId > 0, "学生信息错误");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(ids), "请选择待购买课程");
        OrgStudent orgStudent = validateStudent(orgId, studentId);
        // The course filter arguments here differ from those in fillCourseInfos, so the two
        // methods may return different course sets for the same ids.
        List<OrgCourse> courseList = orgCourseDao.getCourseList(getOrgNumber(orgId), ids, null, 0, null, null, null, null, null,null);
        if (CollectionUtils.isNotEmpty(courseList)) {
            Map<Long, OrgCourse> courseMap = BaseUtils.listToMap(courseList, "id");
            Set<Long> coverIds = BaseUtils.getPropertiesList(courseList, "cover");

            Map<Long, String> coverMap = cacheCoverUrl(coverIds);
            Map<Long, List<String>> courseTeacherMap = cacheTeacher(courseMap.keySet());
            List<SignupCourseInfoDto> courseInfos = buildCourseInfos(ids, courseMap, coverMap, courseTeacherMap);
            // Each entry has count 1, so the total is the sum of course prices. Courses priced
            // 99.0 and 150.0 give 249.0, and a duplicated id in ids is counted twice.
            double totalPrice = 0.0;
            for (SignupCourseInfoDto course : courseInfos) {
                totalPrice += course.getTotalPrice();
            }
            OrgSingupInfoDto data = new OrgSingupInfoDto();
            data.setStudentName(orgStudent.getName());
            data.setStudentMobile(orgStudent.getMobile());
            data.setTotalPrice(totalPrice);
            data.setCourseInfos(courseInfos);
            return data;
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "所选课程不存在");
        }

    }

    @Override
    public List<SignupCourseInfoDto> fillCourseInfos(Long orgId, Collection<Long> ids) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(ids), "请选择待购买课程");
        List<OrgCourse> courseList = orgCourseDao
                .getCourseList(getOrgNumber(orgId), ids, "", null, null, null, null, null, null, null);
        if (CollectionUtils.isNotEmpty(courseList)) {
            Map<Long, OrgCourse> courseMap = BaseUtils.listToMap(courseList, "id");
            Set<Long> coverIds = BaseUtils.getPropertiesList(courseList, "cover");
            Map<Long, List<String>> courseTeacherMap = cacheTeacher(courseMap.keySet());
            Map<Long, String> coverMap = cacheCoverUrl(coverIds);
            List<SignupCourseInfoDto> courseInfos = buildCourseInfos(ids, courseMap, coverMap, courseTeacherMap);
            return courseInfos;
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "所选课程不存在");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public WxOrderRespDto getPayResult(Long orgId, Long purchaseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(purchaseId != null && purchaseId > 0, "订单错误");
        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.searchByPayPurchaseId(purchaseId, false);
        if (orgSignupInfo == null)
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单不存在或已被删除");
        boolean isSuccess = signupService.isPurchaseSucce(purchaseId, orgId, -1);
        WxOrderRespDto dto = new WxOrderRespDto();
        dto.setPurchaseId(purchaseId);
        dto.setTotalPrice(orgSignupInfo.getTotalPrices().doubleValue() / 100);
        // Only two outcomes are reported, FINISH or NOT_PAY. A cancelled or failed purchase also
        // shows as NOT_PAY.
        dto.setWxOrderStatus(isSuccess ? WxOrderStatus.FINISH.getCode() :
                WxOrderStatus.NOT_PAY.getCode());
        return dto;
    }

    @Override
    public boolean getPurchaseStatus(Long orgId, Long purchaseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(purchaseId != null && purchaseId > 0, "purchaseId is illegal");
        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.getByPurchaseId(orgId, purchaseId);
        if (orgSignupInfo != null && orgSignupInfo.getIsDel() != DeleteStatus.DELETED.getValue()) {
            if (orgSignupInfo.getTotalPrices().longValue() == 0L) {
                return true;
            }
            return signupService.isPurchaseSucce(orgSignupInfo.getSignupPurchaseId(), orgId, -1);
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单不存在或已被删除");
        }

    }

    @Override
    public boolean validate(Long orgId, String mobile, Set<Long> courseIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId illegal");
        Preconditions.checkArgument(ValidateUtil.isMobileAllowed(mobile), "请输入正确的手机号");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(courseIds), "请选择课程");
        // The mobile lookup is scoped to the org, and the student must be in the NORMAL delete
        // state, otherwise the argument check fails.
        OrgStudent orgStudent = orgStudentDao.getStudentByMobileAndOrgId(orgId, mobile);
        Preconditions.checkArgument(
                orgStudent != null && orgStudent.getDelStatus() == DeleteStatus.NORMAL.getValue(),
                "学生不存在或已经被删除, 请尝试添加已注册学员");
        // Only the purchase id, purchase status and status columns are loaded, because the check
        // below uses nothing else.
        List<OrgSignupInfo> signupInfoList = orgSignupInfoDao
                .getSignupInfoList(orgId, orgStudent.getUserId(), null, null, "signupPurchaseId", "purchaseStatus",
                        "status");
        if (CollectionUtils.isNotEmpty(signupInfoList)) {
            Set<Long> unSuccPurchaseIds = new HashSet<>();
            Set<Long> succPurchaseIds = new HashSet<>();
            for (OrgSignupInfo signupInfo : signupInfoList) {
                // Orders that are not deleted and not marked successful on the signup row are
                // checked again against the purchase table. Orders that are not deleted and
                // already successful count as bought straight away. Deleted orders are ignored.
                if (signupInfo.getPurchaseStatus() != PayResult.SUCCESS.getCode() && signupInfo.getStatus()
                        == DeleteStatus.NORMAL.getValue()) {
                    unSuccPurchaseIds.add(signupInfo.getSignupPurchaseId());
                } else if (signupInfo.getStatus() == DeleteStatus.NORMAL.getValue()) {
                    succPurchaseIds.add(signupInfo.getSignupPurchaseId());
                }
            }
            if (CollectionUtils.isNotEmpty(unSuccPurchaseIds)) {
                //未成功
                List<OrgSinupPurchase> sinupPurchaseList = orgSinupPurchaseDao.getByPurchaseIds(unSuccPurchaseIds);
                if (CollectionUtils.isNotEmpty(sinupPurchaseList)) {
                    for (OrgSinupPurchase sinupPurchase : sinupPurchaseList) {
                        // 已支付成功，或价格为0且处理中的，都算已购买
                        if (sinupPurchase.getStatus() == PayResult.SUCCESS.getCode() || (sinupPurchase.getStatus()
                                == PayResult.IN_PROGRESS.getCode() && sinupPurchase.getTotalPrices() == 0.0)) {
                            succPurchaseIds.add(sinupPurchase.getPurchaseId());
                        }
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(succPurchaseIds)) {
                List<OrgSignupCourse> signupCourseList = orgSignupCourseDao.loadByPurchaseIds(succPurchaseIds);
                if (CollectionUtils.isNotEmpty(signupCourseList)) {
                    Set<Long> existCourseIds = new HashSet<>();
                    for (OrgSignupCourse signupCourse : signupCourseList) {
                        existCourseIds.add(signupCourse.getOrgCourseId());
                    }
                    // Keeps only the requested courses that were already bought. Bought {5, 7}
                    // against requested {7, 9} leaves {7}, so course 7's name appears in the
                    // error.
                    existCourseIds.retainAll(courseIds);
                    if (CollectionUtils.isNotEmpty(existCourseIds)) {
                        List<OrgCourse> courseList = orgCourseDao
                                .getCourseList(getOrgNumber(orgId), existCourseIds, "", null, null, null, null, null,
                                        null, null, "id", "name");
                        if (CollectionUtils.isNotEmpty(courseList)) {
                            List<String> courseNames = new ArrayList<>();
                            for (OrgCourse orgCourse : courseList) {
                                // Courses are matched again by id so that only overlapping courses
                                // are named. Several names are joined with commas into one
                                // message.
                                if (existCourseIds.contains(orgCourse.getId())) {
                                    courseNames.add(orgCourse.getName());
                                }
                            }
                            if (CollectionUtils.isNotEmpty(courseNames)) {
                                String courseNamesStr = StringUtils.join(courseNames, ",");
                                throw new BussinessException(CommonErrorCode.PARAM_ERROR,
                                        "\"" + courseNamesStr + "\"课程已购买,可直接进入\"我的课程\"查看");
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean validate(Long orgId, Long purchaseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId illegal");
        Preconditions.checkArgument(purchaseId != null && purchaseId > 0, "purchaseId illegal");
        OrgSinupPurchase orgSinupPurchase = orgSinupPurchaseDao.getByPurchaseId(purchaseId);
        if (orgSinupPurchase == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单不存在");
        }
        // Payment success is checked twice, once on the purchase table and once on the signup row,
        // and either one rejects the order.
        if (orgSinupPurchase.getStatus() == PayResult.SUCCESS.getCode()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单已支付成功");
        }
        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.getByPurchaseId(orgId, purchaseId);
        if (orgSignupInfo == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单不存在或已被删除");
        } else if (orgSignupInfo.getStatus().intValue() == BizConf.TRUE.intValue()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单已取消");
        } else if (orgSignupInfo.getPurchaseStatus() == PayResult.SUCCESS.getCode()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "订单已支付成功");
        }
        List<OrgSignupCourse> signupCourseList = orgSignupCourseDao.loadByPurchaseId(purchaseId);
        if (CollectionUtils.isNotEmpty(signupCourseList)) {
            Set<Long> courseIds = BaseUtils.getPropertiesList(signupCourseList, "orgCourseId");
            // Uses the mobile stored on the order, so the check covers the student who placed it.
            return validate(orgId, orgSignupInfo.getMobile(), courseIds);
        } else {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "订单关联课程信息错误");
        }
    }

    /**
     * Loads an order by id and returns it only if looking up its purchase id inside the org gives
     * back the same row id. Otherwise it returns null, so an id from another org reads as not
     * found to the callers.
     */
    private OrgSignupInfo getOrderInOrg(Long orgId, Long orderId) {
        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.getById(orderId);
        if (orgSignupInfo == null || orgSignupInfo.getSignupPurchaseId() == null) {
            return null;
        }
        OrgSignupInfo orgOrder = orgSignupInfoDao.getByPurchaseId(orgId, orgSignupInfo.getSignupPurchaseId());
        if (orgOrder == null || orgOrder.getId() == null || orgOrder.getId().longValue() != orderId.longValue()) {
            return null;
        }
        return orgOrder;
    }

    /**
     * Returns course id to teacher name lists. An empty collection skips the DAO and returns an
     * empty map.
     */
    private Map<Long, List<String>> cacheTeacher(Collection<Long> courseIds) {
        if (CollectionUtils.isNotEmpty(courseIds)) {
            return orgCourseTeacherDao.getAllTeacherNames(courseIds);
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Maps cover storage ids to URLs, preferring attach_url when it is not blank and otherwise
     * building the URL from fid, mimetype and sn. Ids with no storage row get no entry under their
     * own id, so buildCourseInfos falls back to its default cover for them.
     */
    private Map<Long, String> cacheCoverUrl(Collection<Long> ids) {
        Map<Long, String> cache = new HashMap<>();
        if (CollectionUtils.isNotEmpty(ids)) {
            Map<Long, Storage> storageMap = storageDao.getStorageMapByIds(ids);
            //组装图片对象
            if (storageMap != null && storageMap.size() > 0) {
                // The ids are read as Number and keyed by longValue, so lookups and stored keys
                // are always Long.
                for (Number id : ids) {
                    if (id != null && storageMap.containsKey(id.longValue())) {
                        Storage storage = storageMap.get(id.longValue());
                        if (StringUtils.isNotBlank(storage.getAttach_url())) {
                            cache.put(id.longValue(), storage.getAttach_url());
                        } else {
                            cache.put(id.longValue(),
                                    StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(),
                                            storage.getSn()));
                        }
                    } else {
                        cache.put(0L, "https://imgs.example/24489340_jifl3uig.png");
                    }
                }
            }
        }
        return cache;
    }

    /**
     * Turns course ids into one SignupCourseInfoDto each, in the order of the ids. Unknown ids are
     * skipped, a repeated id gives a repeated entry, and a null or empty id collection gives an
     * empty list.
     */
    private List<SignupCourseInfoDto> buildCourseInfos(Collection<Long> courseIds, Map<Long, OrgCourse> courseMap,
            Map<Long, String> coverMap, Map<Long, List<String>> courseTeacherMap) {
        List<SignupCourseInfoDto> courseInfos = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(courseIds) && courseMap != null) {
            for (Long courseId : courseIds) {
                OrgCourse orgCourse = courseMap.get(courseId);
                if (orgCourse != null) {
                    SignupCourseInfoDto dto = new SignupCourseInfoDto();
                    dto.setCourseType(orgCourse.getCourseType());
                    dto.setOrgCourseId(orgCourse.getId());
                    dto.setOrgCourseName(orgCourse.getName());
                    dto.setOrgCourseNumber(orgCourse.getNumber());
                    dto.setCoverId(orgCourse.getCover() == null ? null : orgCourse.getCover().intValue());
                    // The stored cover URL is used only for a positive cover id that is present in
                    // coverMap. A null, zero or unresolved cover gets the default image URL.
                    if (orgCourse.getCover() != null && orgCourse.getCover().intValue() > 0 && coverMap != null && coverMap
                            .containsKey(orgCourse.getCover().longValue())) {
                        dto.setCoverUrl(coverMap.get(orgCourse.getCover().longValue()));
                    } else {
                        dto.setCoverUrl("https://imgs.example/24489340_jifl3uig.png");
                    }
                    // Teacher names are set only when the course has a non-empty list. Otherwise
                    // both teacher fields stay unset rather than empty.
                    if (courseTeacherMap != null && CollectionUtils.isNotEmpty(courseTeacherMap.get(orgCourse.getId()))) {
                        dto.setTeacherNames(courseTeacherMap.get(orgCourse.getId()));
                        dto.setTeacherNameStr(StringUtils.join(courseTeacherMap.get(orgCourse.getId()), ","));
                    }
                    // Every entry is for a single unit, so totalPrice equals the course price. A
                    // price of 120.0 gives a total of 120.0.
                    dto.setCount(1);
                    dto.setOriginPrice(orgCourse.getPrice());
                    dto.setTotalPrice(dto.getOriginPrice() * dto.getCount());
                    // lessonCount comes from freq, and a null freq becomes 0.
                    dto.setLessonCount(orgCourse.getFreq() != null ? orgCourse.getFreq().intValue() : 0);
                    courseInfos.add(dto);
                }
            }
        }
        return courseInfos;
    }

    /**
     * Shared guard that checks the org and the student and returns the student entity. Each
     * failure maps to its own error code.
     */
    private OrgStudent validateStudent(Long orgId, Long studentId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(studentId != null && studentId > 0, "studentId is illegal");
        OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue());
        // The org account is fetched by the int value of orgId. An isDel equal to BizConf.TRUE
        // counts as deleted.
        if (orgAccount == null || orgAccount.getIsDel().intValue() == BizConf.TRUE.intValue()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构不存在或已被删除");
        }
        OrgStudent orgStudent = orgStudentDao.getById(studentId);
        if (orgStudent == null || orgStudent.getDelStatus() == DeleteStatus.DELETED.getValue()) {
            throw new BussinessException(WxErrorCode.STUDENT_NOT_EXIST);
        }
        // Rejects a student who exists but belongs to another org, so callers cannot read orders
        // across organisations.
        if (orgStudent.getOrgId().longValue() != orgId.longValue()) {
            throw new BussinessException(WxErrorCode.STUDENT_NOT_IN_ORG);
        }
        return orgStudent;
    }

    /**
     * Maps an org id to its org number, reading only the number column. It returns null when the
     * account or the number is missing. Callers that later call toString on the result, as
     * generateUrl does, need it to be non-null.
     */
    private Long getOrgNumber(Long orgId) {
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue(), "number");
        if (account == null) {
            return null;
        }
        Integer number = account.getNumber();
        return number != null ? number.longValue() : null;
    }

    /**
     * Double MD5 signature: first over "value=" plus the key, then over that hash, a comma and the
     * configured pay.sign.url property. The payment side must rebuild the same string to verify
     * the key.
     */
    private String getAuthSign(String key) {
        String md5 = MD5Utils.MD5(String.format("value=%s", key));
        String sign = MD5Utils.MD5(String.format("%s,%s", md5, UrlProperties.getProperty("pay.sign.url")));
        return sign;
    }

    /**
     * Writes the value only if the key is absent, then sets a 60-second expiry either way. A
     * repeat call within that window keeps the first value and resets its lifetime. It returns
     * whether this call did the write.
     */
    private boolean saveContent(final String key, final byte[] contents) throws BussinessException {
        boolean result = payRedisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                boolean result = connection.setNX(key.getBytes(), contents);
                connection.expire(key.getBytes(), 60);// 60s过期
                return result;
            }
        });
        return result;
    }

    /**
     * Builds the payment entry link for a purchase. The link goes to the pay.auth.url endpoint
     * with the Redis key, its signature and an encoded next URL. next points to pay.authPayment
     * with the order number, the allowed pay types, the client kind and a success URL under the
     * org number.
     */
    private String generateUrl(Long userId, Long purchaseId, Long orgNum, boolean isPC) {

        //组装加密串
        String key = String.format(PAY_REDIS_PRE, purchaseId);
        String sign = getAuthSign(key);
        String prefix = null;
        String jumpPayFormat = null;
        String successUrl = null;
        String payType = null;
        // Desktop and mobile differ in base URL, client value, success path and pay-type list. The
        // mobile success path ends in result.do.
        if (isPC) {//pc
            prefix = PropertiesReader.getProperties("config.properties").getProperty("wx.school.url");
            jumpPayFormat = "%s?order_number=%s&pay_type=%s&client=pc&success_url=%s";
            successUrl = String.format("%s/%s/order/result?purchaseId=%s", prefix, orgNum.toString(),
                    purchaseId.toString());
            payType = StringUtils.join(PC_PAY_TYPES, ",");
        } else {//移动端
            prefix = PropertiesReader.getProperties("config.properties").getProperty("wx.school.m.url");
            jumpPayFormat = "%s?order_number=%s&pay_type=%s&client=m&success_url=%s";
            successUrl = String.format("%s/%s/order/result.do?purchaseId=%s", prefix, orgNum.toString(),
                    purchaseId.toString());
            payType = StringUtils.join(M_PAY_TYPES, ",");
        }
        // The success URL is put into next unencoded. The whole next string is URL-encoded once
        // below, when it becomes a parameter of the auth URL.
        String next = String.format(jumpPayFormat, UrlProperties.getProperty("pay.authPayment"), purchaseId,
                payType, successUrl);
        // 组装存内容
        RedisContent redisContent = new RedisContent(userId, UserRoleEnum.STUDENT.getCode());
        // The stored value is the JSON of the user id and the student role code. It is kept for 60
        // seconds under the purchase key.
        String value = new Gson().toJson(redisContent);
        try {
            // Any failure in the Redis write or the encoding is logged and rethrown as BUY_FAILD.
            // Because addOrder and payOrder are transactional, the rethrow rolls back their work.
            // The boolean from saveContent is not checked.
            saveContent(key, value.getBytes("utf-8"));
            String authFormat = "%s?key=%s&sign=%s&next=%s";
            String url = String.format(authFormat, UrlProperties.getProperty("pay.auth.url"), key, sign,
                    URLEncoder.encode(next, "UTF-8"));
            return url;
        } catch (Exception e) {
            log.error("redis save faild, catch error:", e);
            throw new BussinessException(WxErrorCode.BUY_FAILD);
        }
    }

}
