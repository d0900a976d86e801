/*
 * Runs class transfers for a student: it signs the student up to a new class with lessons carried
 * over from older orders, settles a pending transfer order as a refund, lists transfers, builds a
 * detail view of both sides, and does a pre-transfer check. In signup, the request is validated
 * and the student resolved; each transfer lesson gets the purchase id that owns it; SignupService
 * creates the new order; the transfer info is saved; and then the student's lessons in the source
 * class are removed, all in one transaction. Refund and detail read what signup wrote: transfer
 * records keyed by in and out purchase ids, and one transfer info row keyed by transfer number.
 * Stored money amounts are divided by 100.0 before they go into the returned DTOs.
 */
package com.ixtavan.tianxiao.biz.service.impl;

import com.ixtavan.tianxiao.biz.constants.TransferClassType;
import com.ixtavan.tianxiao.biz.dto.request.TransferClassDetailRequest;
import com.ixtavan.tianxiao.biz.dto.response.RefundPayInfoDto;
import com.ixtavan.tianxiao.biz.dto.response.TransferClassDetailResponse;
import com.ixtavan.tianxiao.biz.dto.response.TransferClassResponse;
import com.ixtavan.tianxiao.biz.service.StudentSignupCourseService;
import com.ixtavan.tianxiao.biz.service.TransferClassService;
import com.ixtavan.tianxiao.constant.TransferClassStatus;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.constant.ChargeMode;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassInfoDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassInfo;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.dto.response.StudentSignupInfoDto;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.sal.signup.constants.TransferClassResult;
import com.ixtavan.tianxiao.sal.signup.dto.CheckInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferClassRequest;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferLessonInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferClassListDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferRefundListDto;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.signup.service.TransferClassInfoService;
import com.ixtavan.tianxiao.sal.signup.service.TransferClassOptionService;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.bean.ObjectUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransferClassServiceImpl implements TransferClassService {

    private static final Logger log = LoggerFactory.getLogger(TransferClassServiceImpl.class);

    @Resource
    private SignupService signupService;
    @Resource
    private TxTransferClassRecordDao txTransferClassRecordDao;
    @Resource
    private TransferClassInfoService transferClassInfoService;
    @Resource
    private TxTransferClassInfoDao txTransferClassInfoDao;
    @Resource
    private TransferClassOptionService transferClassOptionService;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgSignupCourseLessonDao orgSignupCourseLessonDao;
    @Resource
    private OrgSignupCourseDao orgSignupCourseDao;
    @Resource
    private OrgSignupInfoDao orgSignupInfoDao;
    @Resource
    private StudentSignupCourseService studentSignupCourseService;
    @Resource
    private OrgCourseDao orgCourseDao;

    /**
     * 转班报名：校验参数，生成新订单，保存转班信息，并删除学生在转出班级的课次
     * 
     * @param transferClassRequest
     */
    @Override
    @Transactional
    public TransferClassResponse signup(TransferClassRequest transferClassRequest) {
        log.info("Transfer class signup params= {}", transferClassRequest);
        // Both checks run before any lookup or write, so a bad request throws before the
        // transaction changes anything.
        transferClassRequest.validate();
        transferClassOptionService.checkTransferParam(transferClassRequest);
        
        // The request's studentId is used as the OrgStudent primary key here, unlike check(),
        // which also accepts a user id.
        OrgStudent studentInfoDto = orgStudentDao.getById(transferClassRequest.getStudentId());
        if (studentInfoDto == null) {
            throw new BussinessException(SignupErrorCode.TRANSFER_STUDENT_ERROR);
        }
        // Name and mobile come from the stored student record and are set before init() and
        // signUp, so the new order carries the stored contact data.
        transferClassRequest.setStudentName(studentInfoDto.getName());
        transferClassRequest.setStudentMobile(studentInfoDto.getMobile());
        transferClassRequest.init();
        // signUp creates the new (transfer-in) order; its returned info is what the transfer
        // records are linked to.
        OrgSingupInfoDto orgSingupInfoDto = signupService.signUp(transferClassRequest);
        // 转存订单归属新的订单
        if (orgSingupInfoDto != null) {
            // 1.填充转的课次
            fillTransferClassLesson(transferClassRequest, studentInfoDto);
            // This runs after fillTransferClassLesson because that call may replace the lesson
            // list with one entry per owning purchase; saving first would store lessons without
            // their purchase ids. If signUp returns null, nothing is saved here, but the lessons
            // below are still deleted.
            transferClassInfoService.saveTransferInfo(transferClassRequest, orgSingupInfoDto, transferClassRequest.getTransferLessons());
        }
        // 2.转出班级的课次归属转班作废
        Set<Long> lessonIds = BaseUtils.getPropertiesList(transferClassRequest.getTransferLessons(), "lessonId");
        // Deletion is keyed by the student's userId, the same key fillTransferClassLesson uses to
        // find the lessons.
        transferClassOptionService.delStudentLessons(transferClassRequest.getOrgId(), lessonIds, studentInfoDto.getUserId());
        return TransferClassResponse.build(orgSingupInfoDto);
    }

    /**
     * 退款
     */
    @Override
    public void refund(Long orgId, Long inSignupPurchaseId, Integer refundType) {
        log.info("Transfer class refund = {},{},{}", orgId, inSignupPurchaseId, refundType);
        // A null purchase id throws a NullPointerException from Guava before any database read.
        Preconditions.checkNotNull(inSignupPurchaseId, "退款订单号不能为空");

        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(inSignupPurchaseId);
        if (orgSignupInfo == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "转班订单不存在");
        } else {
            // An order that is already paid cannot be settled again; the expiry check runs only
            // for orders not yet successful.
            if (orgSignupInfo.getPurchaseStatus() == PayResult.SUCCESS.getCode()) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "转班订单已经成功");
            }
            orgSignupInfo.checkIsExpired();
        }
        // Only the first refund row's transfer number gets the refund type; with no rows that
        // update is skipped, but the order is still marked successful below.
        List<TransferRefundListDto> refundListDtos = transferClassInfoService.listTransferRefund(inSignupPurchaseId);
        if (CollectionUtils.isNotEmpty(refundListDtos)) {
            transferClassInfoService.updateReundType(refundListDtos.get(0).getTransferInfoNumber(), refundType);
        }
        // Settles the new order as successful with the TX_NO_PAY pay type, passing refundType on
        // to SignupService.
        signupService.signupSuccess(orgId, inSignupPurchaseId, PayType.TX_NO_PAY.getCode(), refundType);
    }

    /**
     * 获取转班的单号列表
     */
    @Override
    public List<TransferClassListDto> list(Long orgId, Long signupPurchaseId, Long classId) {
        log.info("Transfer class refund = {},{},{}", orgId, signupPurchaseId, classId);
        // Both ids are required; orgId is passed through unchecked.
        Preconditions.checkNotNull(signupPurchaseId);
        Preconditions.checkNotNull(classId);
        List<TransferClassListDto> transferClassListDtoList = transferClassInfoService.listTransferInfo(orgId,
                signupPurchaseId, classId);
        return transferClassListDtoList;
    }

    /**
     * 转班的详情：转入、转出课程信息及补退款状态
     */
    @Override
    public TransferClassDetailResponse detail(Long orgId, TransferClassDetailRequest detailRequest) {
        log.info("Transfer class detail params = {},{}", orgId, detailRequest);
        TransferClassDetailResponse result = new TransferClassDetailResponse();
        List<TxTransferClassRecord> transferClassRecords = Lists.newArrayList();
        TxTransferClassInfo txTransferClassInfo = null;
        // Two lookup modes. A positive in-purchase id looks up by the new order. Otherwise the
        // lookup uses the transfer number plus the old purchase id. Either way, the request ends
        // up with both the in and out purchase ids filled in for the steps below.
        if (detailRequest.getInSignupPurchaseId() != null && detailRequest.getInSignupPurchaseId() > 0) {// 转班新的订单号查询
            transferClassRecords = txTransferClassRecordDao.listByInPurchaseId(detailRequest.getInSignupPurchaseId());
            // No records for the given id means the transfer is reported as TRANSFER_EXPIRED.
            if (!CollectionUtils.isNotEmpty(transferClassRecords)) {
                throw new BussinessException(SignupErrorCode.TRANSFER_EXPIRED);
            }
            // When several records carry a positive out purchase id, the last one wins; records
            // with none leave the request's out id as it was.
            for (TxTransferClassRecord txTransferClassRecord : transferClassRecords) {
                if (txTransferClassRecord.getOutPurchaseId() != null && txTransferClassRecord.getOutPurchaseId() > 0) {
                    detailRequest.setOutSignupPurchaseId(txTransferClassRecord.getOutPurchaseId());
                }
            }
            // Only the first record's transfer number is used to load the shared transfer info.
            txTransferClassInfo = txTransferClassInfoDao.getByTransferNumber(transferClassRecords.get(0)
                    .getTransferNumber());
        } else {// 通过老的订单号查询转班信息
            transferClassRecords = txTransferClassRecordDao.listByOutPurchaseId(
                    detailRequest.getTransferClassNumber(), detailRequest.getOutSignupPurchaseId());
            if (!CollectionUtils.isNotEmpty(transferClassRecords)) {
                throw new BussinessException(SignupErrorCode.TRANSFER_EXPIRED);
            }
            // The new order id comes from the first record matched by the old order.
            detailRequest.setInSignupPurchaseId(transferClassRecords.get(0).getInPurchaseId());
            // 转班记录
            txTransferClassInfo = txTransferClassInfoDao.getByTransferNumber(transferClassRecords.get(0)
                    .getTransferNumber());
        }
        log.debug("Transfer class detail result = {},{}", txTransferClassInfo, transferClassRecords);

        OrgSingupInfoDto inSignupInfo = null;
        if (detailRequest.getInSignupPurchaseId() != null) {
            // The in side is filled only when that order exists and has course infos; otherwise
            // transferInCourseInfo stays unset.
            inSignupInfo = signupService.detailByPurchaseId(orgId, detailRequest.getInSignupPurchaseId());
            if (inSignupInfo != null && CollectionUtils.isNotEmpty(inSignupInfo.getCourseInfos())) {
                result.setTransferInCourseInfo(fillTransferCourseInfoDto(TransferClassType.TRANSFER_IN.getType(),
                        inSignupInfo, txTransferClassInfo, transferClassRecords));
            }
        }
        // The out side falls back to the free-lesson builder when there is no old order or it has
        // no course infos; that builder reads the class from the transfer info instead.
        if (detailRequest.getOutSignupPurchaseId() != null) {
            OrgSingupInfoDto outSignupInfo = signupService.detailByPurchaseId(orgId,
                    detailRequest.getOutSignupPurchaseId());
            if (outSignupInfo != null && CollectionUtils.isNotEmpty(outSignupInfo.getCourseInfos())) {
                result.setTransferOutCourseInfo(fillTransferCourseInfoDto(TransferClassType.TRANSFER_OUT.getType(),
                        outSignupInfo, txTransferClassInfo, transferClassRecords));
            } else {
                result.setTransferOutCourseInfo(fillFreeLessonTransferCourseInfoDto(txTransferClassInfo,
                        transferClassRecords));
            }
        } else {
            result.setTransferOutCourseInfo(fillFreeLessonTransferCourseInfoDto(txTransferClassInfo,
                    transferClassRecords));
        }
        // Student fields and the refund/pay block are set only when the new order was found.
        if (inSignupInfo != null) {
            result.setStudentName(inSignupInfo.getStudentName());
            result.setStudentMobile(inSignupInfo.getStudentMobile());
            result.setSignupPurchaseId(inSignupInfo.getSignupPurchaseId());
            buildRefundPayPurchase(result, inSignupInfo);
        }
        return result;
    }
 
    /**
     * 构造RefundPayInfoDto
    * @param result
    * @param inSignupInfo
     */
    private void buildRefundPayPurchase(TransferClassDetailResponse result, OrgSingupInfoDto inSignupInfo) {
        // Three outcomes, checked in order: positive refund money gives NEED_REFUND; otherwise a
        // positive totalPrice plus studentPayPrice gives NEED_PAY with that sum; otherwise
        // SUCCESS. Example: refund 0, totalPrice 3000, studentPayPrice 500 gives NEED_PAY with
        // payMoney 3500.
        RefundPayInfoDto refundPayInfoDto = new RefundPayInfoDto();
        if (inSignupInfo.getTransferRefundMoney() > 0) {
            refundPayInfoDto.setTransferType(TransferClassResult.NEED_REFUND.getStatus());
            refundPayInfoDto.setRefundMoney(inSignupInfo.getTransferRefundMoney());
            refundPayInfoDto.setRefundType(inSignupInfo.getTransferRefundType());
            refundPayInfoDto.setRefundTypeStr(SignupRefundType.getNameByCode(inSignupInfo.getTransferRefundType()));
            // The refund time is taken from the order's payTime; the order holds no separate
            // refund time.
            refundPayInfoDto.setRefundTime(inSignupInfo.getPayTime());
        } else if (inSignupInfo.getTotalPrice() + inSignupInfo.getStudentPayPrice() > 0) {
            refundPayInfoDto.setTransferType(TransferClassResult.NEED_PAY.getStatus());
            refundPayInfoDto.setPayMoney(inSignupInfo.getTotalPrice() + inSignupInfo.getStudentPayPrice());
            refundPayInfoDto.setPayTime(inSignupInfo.getPayTime());
            refundPayInfoDto.setPayTypeStr(inSignupInfo.getPayTypeStr());
        } else {
            refundPayInfoDto.setTransferType(TransferClassResult.SUCCESS.getStatus());
        }
        result.setRefundPayInfo(refundPayInfoDto);
    }

    /**
     * 填充用户学生数据，匹配，订单归属id,将多订单课次分离，其他属性不变
     * 
     * @param transferClassRequest
     * @param studentInfoDto
     */
    private void fillTransferClassLesson(TransferClassRequest transferClassRequest, OrgStudent studentInfoDto) {
        // Lessons are matched by user id, so a one-element list holding the student's userId is
        // passed to the DAO.
        List<Long> userList = Lists.newArrayList();
        userList.add(studentInfoDto.getUserId());
        List<TransferLessonInfoDto> transferLessons = transferClassRequest.getTransferLessons();
        Set<Long> lessonIds = BaseUtils.getPropertiesList(transferLessons, "lessonId");
        Map<Long, OrgSignupCourse> signupCourseMap = null;
        List<OrgSignupCourseLesson> courseLessonList =null;
        // With no lesson ids, or no matching signup lessons below, the method returns early and
        // the request's lesson list stays untouched.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return;
        }
        log.debug("transfer class lesson = {}", transferClassRequest.getOrgId(), lessonIds, userList);
        courseLessonList = orgSignupCourseLessonDao.getLessonList(transferClassRequest.getOrgId(), lessonIds, userList);
        if (CollectionUtils.isEmpty(courseLessonList)) {
            return;
        }
        log.debug("transfer class lesson = {}", courseLessonList);
        // Signup course ids are gathered from the found lessons and mapped by id, so each lesson
        // row can be traced to its purchase.
        List<Long> signupCourseIds = BaseUtils.getListFilter(courseLessonList, "signupCourseId");
        log.debug("transfer class lesson = {}", signupCourseIds);
        List<OrgSignupCourse> signupCourseList = orgSignupCourseDao.getByIds(signupCourseIds);
        log.debug("transfer class lesson = {}", signupCourseList);
        signupCourseMap = BaseUtils.listToMap(signupCourseList, "id");
        List<TransferLessonInfoDto> result = new ArrayList<>();
        // For each requested lesson with a positive id, every signup lesson row with that id adds
        // one entry. The first match reuses the request object and sets its purchase id; each
        // later match adds a clone with its own purchase id. Example: lesson 7 held under
        // purchases 100 and 200 yields the original with 100 and a clone with 200. Requested
        // lessons with no matching row are dropped, while entries with a null or non-positive id
        // are kept unchanged.
        for (TransferLessonInfoDto transferLessonInfoDto : transferLessons) {
            if (transferLessonInfoDto.getLessonId() != null && transferLessonInfoDto.getLessonId() > 0) {
                boolean findPurchases = false;
                for (OrgSignupCourseLesson signupCourseLesson : courseLessonList) {
                    if (signupCourseLesson.getLessonId().longValue() == transferLessonInfoDto.getLessonId()
                            .longValue()) {
                        // lessonType is written onto the original on each match before any clone
                        // is taken, so a clone copies the type set in the same pass.
                        transferLessonInfoDto.setLessonType(signupCourseLesson.getLessonType());
                        OrgSignupCourse orgSignupCourse = signupCourseMap.get(signupCourseLesson.getSignupCourseId()
                                .longValue());
                        if (orgSignupCourse != null) {
                            if (!findPurchases) {
                                transferLessonInfoDto.setSignupPurchaseId(orgSignupCourse.getSignupPurchaseId());
                                findPurchases = true;
                                result.add(transferLessonInfoDto);
                            } else {
                                TransferLessonInfoDto copyLessonInfo = transferLessonInfoDto.clone();
                                copyLessonInfo.setSignupPurchaseId(orgSignupCourse.getSignupPurchaseId());
                                result.add(copyLessonInfo);
                            }
                        } else {
                            // When the signup course is not in the map, the entry is added without
                            // a purchase id.
                            result.add(transferLessonInfoDto);
                        }
                    }
                }
            } else {
                result.add(transferLessonInfoDto);
            }
        }
        log.debug("transfer class lesson = {}", result);
        // Replaces the request's list, so saveTransferInfo and the deletion in signup see the
        // expanded entries.
        transferClassRequest.setTransferLessons(result);
    }

    /**
     * 转班信息的个人部分处理
     * 
     * @param type
     * @param signupInfo
     * @param txTransferClassInfo
     * @param transferClassRecords
     */
    private TransferCourseInfoDto fillTransferCourseInfoDto(int type, OrgSingupInfoDto signupInfo,
            TxTransferClassInfo txTransferClassInfo, List<TxTransferClassRecord> transferClassRecords) {
        log.debug("debug Transfer class = {},{},{},{}", type, signupInfo, txTransferClassInfo, transferClassRecords);
        TransferCourseInfoDto transferCourseInfoDto = new TransferCourseInfoDto();
        // For the in side, the first course info of the new order is copied. For the out side, the
        // copied course info is the one whose classId equals the first record's
        // transferOutClassId; if several match, later ones overwrite the non-null properties of
        // earlier ones.
        if (type == TransferClassType.TRANSFER_IN.getType()) {
            ObjectUtil.copyNotNullProperties(signupInfo.getCourseInfos().get(0), transferCourseInfoDto);
        } else {
            for (SignupCourseInfoDto courseInfoDto : signupInfo.getCourseInfos()) {
                if (courseInfoDto.getClassId().longValue() == transferClassRecords.get(0).getTransferOutClassId()
                        .longValue()) {
                    ObjectUtil.copyNotNullProperties(courseInfoDto, transferCourseInfoDto);
                }
            }
        }
        log.debug("TransferCourseInfoDto transferCourseInfoDto={}",transferCourseInfoDto);
        // Lesson counts and money are summed across all records, with money divided by 100.0.
        // Example: lessonMoney 1500 and 2500 gives transferClassMoney 40.0. The transfer time ends
        // up as the last record's create time.
        for (TxTransferClassRecord txTransferClassRecord : transferClassRecords) {
            transferCourseInfoDto.setTransferLessonCount(transferCourseInfoDto.getTransferLessonCount()
                    + txTransferClassRecord.getTransferLessonCount());
            transferCourseInfoDto.setTransferClassMoney(transferCourseInfoDto.getTransferClassMoney()
                    + txTransferClassRecord.getLessonMoney() / 100.0);
            transferCourseInfoDto.setTransferTime(txTransferClassRecord.getCreateTime());
        }
        // Remaining count and money come from the side-specific fields of the transfer info;
        // without transfer info they stay as copied from the course.
        if (txTransferClassInfo != null && type == TransferClassType.TRANSFER_OUT.getType()) {
            transferCourseInfoDto.setClassLeftCount(txTransferClassInfo.getOutLeftCount());
            transferCourseInfoDto.setClassLeftMoney(txTransferClassInfo.getOutLeftMoney() / 100.0);
        }
        if (txTransferClassInfo != null && type == TransferClassType.TRANSFER_IN.getType()) {
            transferCourseInfoDto.setClassLeftCount(txTransferClassInfo.getInLeftCount());
            transferCourseInfoDto.setClassLeftMoney(txTransferClassInfo.getInLeftMoney() / 100.0);
        }
        // Any time-based charge unit is reported as by-minute with hourly charge mode, so the
        // client gets one representation for all time-based courses.
        if (transferCourseInfoDto.getChargeUnit() != null
                && ChargeUnit.isByTime(transferCourseInfoDto.getChargeUnit())) {
            transferCourseInfoDto.setChargeUnit(ChargeUnit.BY_MINUTE.getCode());
            transferCourseInfoDto.setChargeMode(ChargeMode.BY_HOUR.getCode());
        }
        
        return transferCourseInfoDto;
    }

    /**
     * 转班信息的个人部分处理 赠送课程的处理，没有原班级
     * 
     * @param txTransferClassInfo
     * @param transferClassRecords
     */
    private TransferCourseInfoDto fillFreeLessonTransferCourseInfoDto(TxTransferClassInfo txTransferClassInfo,
            List<TxTransferClassRecord> transferClassRecords) {
        log.debug("debug Transfer class =,{},{}", txTransferClassInfo, transferClassRecords);
        TransferCourseInfoDto transferCourseInfoDto = new TransferCourseInfoDto();
        // txTransferClassInfo must be non-null here. A missing class leaves the course fields unset.
        Long classId = txTransferClassInfo.getTransferOutClassId();
        // When the class has a positive parent id, the parent course supplies the charge unit,
        // name and price.
        OrgCourse orgCourse = orgCourseDao.getByCourseId(classId);
        if (orgCourse != null && orgCourse.getParentId() != null && orgCourse.getParentId().intValue() > 0) {
            orgCourse = orgCourseDao.getByCourseId(orgCourse.getParentId());
        }
        if (orgCourse != null) {
            transferCourseInfoDto.setChargeMode(orgCourse.getChargeUnit());
            transferCourseInfoDto.setChargeUnit(orgCourse.getChargeUnit());
            transferCourseInfoDto.setOrgCourseName(orgCourse.getName());
            transferCourseInfoDto.setCoursePrice(orgCourse.getPrice());
            transferCourseInfoDto.setOriginPrice(orgCourse.getPrice());
        }
        log.debug("TransferCourseInfoDto transferCourseInfoDto={}",transferCourseInfoDto);
        // Totals are accumulated the same way as in fillTransferCourseInfoDto, including the
        // division by 100.0.
        for (TxTransferClassRecord txTransferClassRecord : transferClassRecords) {
            transferCourseInfoDto.setTransferLessonCount(transferCourseInfoDto.getTransferLessonCount()
                    + txTransferClassRecord.getTransferLessonCount());
            transferCourseInfoDto.setTransferClassMoney(transferCourseInfoDto.getTransferClassMoney()
                    + txTransferClassRecord.getLessonMoney() / 100.0);
            transferCourseInfoDto.setTransferTime(txTransferClassRecord.getCreateTime());
        }
        // Remaining values always come from the transfer info's out-side fields, since this
        // builder only ever fills the out side.
        transferCourseInfoDto.setClassLeftCount(txTransferClassInfo.getOutLeftCount());
        transferCourseInfoDto.setClassLeftMoney(txTransferClassInfo.getOutLeftMoney() / 100.0);

        if (transferCourseInfoDto.getChargeUnit() != null
                && ChargeUnit.isByTime(transferCourseInfoDto.getChargeUnit())) {
            transferCourseInfoDto.setChargeUnit(ChargeUnit.BY_MINUTE.getCode());
            transferCourseInfoDto.setChargeMode(ChargeMode.BY_HOUR.getCode());
        }

        return transferCourseInfoDto;
    }

    @Override
    public Map<String, Object> check(Long orgId, Long classId, Long studentId) {
        // The studentId is first tried as a student primary key, then as a user id within the org;
        // if both lookups fail, it throws TRANSFER_STUDENT_ERROR.
        OrgStudent studentInfoDto = orgStudentDao.getById(studentId);
        if (studentInfoDto == null) {
            studentInfoDto = orgStudentDao.getStudentByUserId(orgId, studentId);
            if (studentInfoDto == null) {
                throw new BussinessException(SignupErrorCode.TRANSFER_STUDENT_ERROR);
            }
        }
        // Only records still in INIT status count as pending transfers for this user and class.
        List<TxTransferClassRecord> data = txTransferClassRecordDao.listByUserClass(studentInfoDto.getUserId(),
                classId, null, TransferClassStatus.INIT.getCode());
        // The class is resolved to its parent course when it has one; if the course is missing, an
        // empty id list is passed to checkInfo.
        OrgCourse orgCourse = orgCourseDao.getById(classId);
        List<Long> courseIdsList = Lists.newArrayList();
        if (orgCourse != null) {
            if (orgCourse.getParentId() != null && orgCourse.getParentId().intValue() > 0) {
                courseIdsList.add(orgCourse.getParentId());
            } else {
                courseIdsList.add(classId);
            }
        }
        List<StudentSignupInfoDto> list = studentSignupCourseService.checkInfo(orgId, studentInfoDto.getId(),
                courseIdsList);
        List<CheckInfoDto> checkInfosList = getCheckInfo(list);
        Map<String, Object> result = Maps.newHashMap();
        // A pending transfer reports its record count and the first record's new purchase id;
        // otherwise 0 and a null id are returned, so the keys are always present.
        if (CollectionUtils.isNotEmpty(data) && data.size() > 0) {
            // 转班申请中的条目
            result.put("transferSize", data.size());
            // 报名id
            result.put("signupPurchaseId", data.get(0).getInPurchaseId());
        } else {
            result.put("transferSize", 0);
            result.put("signupPurchaseId", null);
        }
        result.put("checkInfoList", checkInfosList);
        return result;
    }

    /**
     * Copies each signup row into a CheckInfoDto field by field; a null or empty input returns an
     * empty list, never null.
     */
    private List<CheckInfoDto> getCheckInfo(List<StudentSignupInfoDto> list) {
        List<CheckInfoDto> result = Lists.newArrayList();
        if(CollectionUtils.isEmpty(list)){
            return result;
        }
        for (StudentSignupInfoDto info : list) {
            CheckInfoDto dto = new CheckInfoDto();
            dto.setCourseId(info.getCourseId());
            dto.setCourseName(info.getCourseName());
            dto.setSignupTime(info.getSignupTime());
            dto.setFinishCount(info.getFinishedLessonNum());
            // Prices are turned into doubles here; finishedLessonNum maps to finishCount and freq
            // to the lesson count.
            dto.setPrice(info.getOriginalPrice().doubleValue());
            dto.setPayPrice(info.getPayPrice().doubleValue());
            dto.setLesssonCount(info.getFreq());
            dto.setSignupCourseId(info.getSignupCourseId());
            dto.setCourseType(info.getCourseType());
            result.add(dto);
        }
        return result;
    }
}
