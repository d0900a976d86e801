/*
 * Handles students' stored-value balance in the signup flow and the process of quitting a class
 * with a refund. Balance payments and cancellations first check the signup order, the student and
 * the finance account, then update the signup price and the account through the signup and finance
 * services. The refund preview in changeApplyQuitDto adds up paid money, earlier refunds and
 * consumed lessons, and the confirm, batch and detail methods build on it. Confirming a quit
 * changes the signup and class-membership status first, then saves the refund records. Money is
 * held as long values and converted to and from doubles with NumberUtil. The class keeps no
 * mutable state beyond its injected collaborators.
 */
package com.ixtavan.tianxiao.biz.service.impl;

import com.ixtavan.tianxiao.biz.dto.request.QuitClassRequest;
import com.ixtavan.tianxiao.biz.dto.response.ApplyQuitClassDto;
import com.ixtavan.tianxiao.biz.dto.response.OrgSignupRefundDto;
import com.ixtavan.tianxiao.biz.dto.response.RefundSignupCourseDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentFinanceAccountDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentFinanceRecordDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentSignupFinanceDto;
import com.ixtavan.tianxiao.biz.service.StudentPayService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constant.StudentFiannceOpType;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceRecordDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceRecord;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseSmsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseStudentOpDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dto.StudentCourseKexiaoDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseService;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.sal.signup.dto.SignupRefundStorageDto;
import com.ixtavan.tianxiao.sal.signup.service.OrgSignupRefundService;
import com.ixtavan.tianxiao.sal.signup.service.SignupRefundStorageService;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.signup.service.TxStudentFinanceAccountService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.StringUtils;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean whose collaborators are all injected by field. Each public method reads or
 * writes through those DAOs and services, so no call order between the methods is needed.
 */
@Service
public class StudentPayServiceImpl implements StudentPayService {

    private static final Logger    log = LoggerFactory.getLogger(StudentPayServiceImpl.class);

    @Resource
    private TxStudentFinanceAccountService txStudentFinanceAccountService;

    @Resource
    private TxStudentFinanceAccountDao     txStudentFinanceAccountDao;

    @Resource
    private TxStudentFinanceRecordDao      txStudentFinanceRecordDao;

    @Resource
    private OrgStudentDao                  orgStudentsDao;

    @Resource
    private OrgStudentDao                  orgStudentDao;

    @Resource
    private OrgCourseDao                   orgCourseDao;

    @Resource
    private OrgSignupCourseDao             orgSignupCourseDao;

    @Resource
    private OrgSignupRefundService         orgSignupRefundService;

    @Resource
    private OrgSignupRefundDao             orgSignupRefundDao;

    @Resource
    private TxCascadeCredentialService     txCascadeCredentialService;

    @Resource
    private OrgStudentKexiaoRecordDao      orgStudentKexiaoRecordDao;

    @Resource
    private OrgStudentCourseDao            orgStudentCourseDao;

    @Resource
    private SignupService                  signupService;

    @Resource
    private OrgSignupCourseService         orgSignupCourseService;

    @Resource
    private OrgClassLessonDao              orgClassLessonDao;

    @Resource
    private OrgStudentLessonDao            orgStudentLessonDao;

    @Resource
    private OrgCourseStudentOpDao          orgCourseStudentOpDao;

    @Resource
    private OrgCourseSmsDao                orgCourseSmsDao;

    @Resource
    private OrgLessonSignDao               orgLessonSignDao;

    @Resource
    private OrgLessonConflictService       orgLessonConflictService;
    @Resource
    private SignupRefundStorageService     signupRefundStorageService;

    @Resource
    private TxTransferClassRecordDao       txTransferClassRecordDao;

    @Autowired
    private KexiaoApiService               kexiaoApiService;

    @Resource
    private OrgAccountService              orgAccountService;

    /**
     * Moves money between a student's stored-value account and a signup order. For a SIGNUP_PAY
     * the amount may not exceed the balance, and for a PAY_CANCEL it may not exceed the frozen
     * money. If the order already carries a student-balance payment, the call only checks that the
     * amount matches and returns the order without changing any account.
     */
    @Override
    public OrgSignupInfo payByStudentFiannce(Long orgId, Integer cascadeId, Long signupPurchaseId, Integer opType,
            Double payMoney) throws BussinessException {
        Preconditions.checkNotNull(opType == StudentFiannceOpType.SIGNUP_PAY.getCode()
                || opType == StudentFiannceOpType.PAY_CANCEL.getCode(), "orgId may not be null");
        Preconditions.checkNotNull(payMoney != null && payMoney > 0, "payMoney can not be null");
        // Rounds to two decimals before any comparison, so the balance checks, the signup price
        // update and the account change below all use the same rounded amount.
        payMoney = NumberUtil.get2Double(payMoney);
        OrgSignupInfo orgSignupInfo = signupService.getByPurchaseId(orgId, signupPurchaseId);
        if (orgSignupInfo == null) {
            // 报名订单号错误
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名订单号错误" + signupPurchaseId);
        }
        // A non-zero studentPayPrice means balance money is already attached to this order. A
        // repeated call with the same amount returns the stored order, while any other amount is
        // rejected. Neither case reaches the account update below.
        if (orgSignupInfo.getStudentPayPrice() != 0) {
            if (NumberUtil.longToDouble(orgSignupInfo.getStudentPayPrice()) != payMoney) {
                // 报名学生余额支付金额错误
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名学生余额支付金额错误" + signupPurchaseId + "="
                        + payMoney);
            }
            return orgSignupInfo;
        }
        // Only a student in the NORMAL data status is accepted; a deleted or disabled student
        // record fails here as if it were missing.
        OrgStudent orgStudent = orgStudentDao.getStudent(orgId, orgSignupInfo.getUserId(), DataStatus.NORMAL.getValue());
        if (orgStudent == null) {
            // 报名学生不存在
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名学生不存在" + orgSignupInfo.getUserId());
        }
        TxStudentFinanceAccount txStudentFinanceAccount = txStudentFinanceAccountDao.getFinanceAccount(orgId,
                orgStudent.getId());
        if (txStudentFinanceAccount == null) {
            // 学生储值账户不存在
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生储值账户不存在");
        }
        // The amount is compared against the available balance only for a payment. A cancellation
        // is checked against freezeMoney in the next block instead, because cancelled money comes
        // out of the frozen part.
        if (opType == StudentFiannceOpType.SIGNUP_PAY.getCode()
                && payMoney > NumberUtil.longToDouble(txStudentFinanceAccount.getBalance())) {
            // 报名支付金额大于学生储值账号金额
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名支付金额大于学生储值账号金额");
        }
        if (opType == StudentFiannceOpType.PAY_CANCEL.getCode()
                && payMoney > NumberUtil.longToDouble(txStudentFinanceAccount.getFreezeMoney())) {
            // 取消报名支付金额大于学生冻结账号金额
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "取消报名支付金额大于学生冻结账号金额");
        }
        // The signup order price is changed before the account movement. Both get the same long
        // amount from doubleToLong, so the order's studentPayPrice and the account record stay in
        // step.
        OrgSignupInfo result = signupService.changeSignupStudentPrice(orgId, signupPurchaseId, opType,
                NumberUtil.doubleToLong(payMoney));
        String opInfo = orgSignupCourseService.getSignupCourseName(result.getOrgId(), result.getSignupPurchaseId());
        // The course names of the order become the operation text on the finance record. The op
        // type is mapped back from its integer code, and the remark is passed as an empty string.
        txStudentFinanceAccountService.changeStudentFiannceAccount(orgId, cascadeId, orgStudent.getId(),
                signupPurchaseId, StudentFiannceOpType.getByCode(opType), NumberUtil.doubleToLong(payMoney), opInfo, "");
        return result;
    }

    /**
     * Builds a read-only view of the balance for one signup order. Lookups that find nothing just
     * leave the matching DTO field unset, so an unknown order returns an empty DTO and never
     * throws.
     */
    @Override
    public StudentSignupFinanceDto getStudentFiannce(Long orgId, Long signupPurchaseId) throws BussinessException {
        StudentSignupFinanceDto result = new StudentSignupFinanceDto();
        OrgSignupInfo orgSignupInfo = signupService.getByPurchaseId(orgId, signupPurchaseId);
        log.debug("getStudentFiannce signupinfo={}", orgSignupInfo);
        // The frozen amount comes from the order itself, so it is filled even when the student or
        // the finance account cannot be found. The balance is filled only when both exist.
        if (orgSignupInfo != null) {
            OrgStudent orgStudent = orgStudentDao.getStudent(orgId, orgSignupInfo.getUserId(),
                    DataStatus.NORMAL.getValue());
            log.debug("getStudentFiannce orgStudent={}", orgStudent);
            if (orgStudent != null) {
                TxStudentFinanceAccount txStudentFinanceAccount = txStudentFinanceAccountDao.getFinanceAccount(orgId,
                        orgStudent.getId());
                log.debug("getStudentFiannce txStudentFinanceAccount={}", txStudentFinanceAccount);
                if (txStudentFinanceAccount != null) {
                    result.setStudentBalance(NumberUtil.longToDouble(txStudentFinanceAccount.getBalance()));
                }
            }
            result.setSignupFreezeMoney(NumberUtil.longToDouble(orgSignupInfo.getStudentPayPrice()));
        }

        return result;
    }

    /**
     * Cancels a signup order and, if balance money was attached to it, returns that money to the
     * student's account through a PAY_CANCEL operation.
     */
    @Override
    public void cancelSignupInfo(Long orgId, Integer cascadeId, Long signupPurchaseId) {
        OrgSignupInfo orgSignupInfo = signupService.getByPurchaseId(orgId, signupPurchaseId);
        if (orgSignupInfo == null) {
            // 报名订单号错误
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名订单号错误" + signupPurchaseId);
        }
        OrgStudent orgStudent = orgStudentDao.getStudent(orgId, orgSignupInfo.getUserId(), DataStatus.NORMAL.getValue());
        if (orgStudent == null) {
            // 报名学生不存在
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名学生不存在" + orgSignupInfo.getUserId());
        }
        // The order is cancelled before the money is returned. The refund amount is read from the
        // snapshot loaded above, so the cancellation changing the stored order does not affect it.
        signupService.cancelSignupInfo(signupPurchaseId, orgId);
        // Orders paid with no balance money skip the account movement entirely.
        if (orgSignupInfo.getStudentPayPrice().intValue() > 0) {
            String opInfo = orgSignupCourseService.getSignupCourseName(orgId, signupPurchaseId);
            txStudentFinanceAccountService.changeStudentFiannceAccount(orgId, cascadeId, orgStudent.getId(),
                    signupPurchaseId, StudentFiannceOpType.PAY_CANCEL, orgSignupInfo.getStudentPayPrice(), opInfo, "");
        }
    }

    /**
     * Returns one page of stored-value accounts for an organisation, with each account joined to
     * its student's name and mobile. The result keeps the order of the account page.
     */
    @Override
    public List<StudentFinanceAccountDto> getStudentAccoutByOrgId(Long orgId, String key, PageDto pageDto) {
        List<TxStudentFinanceAccount> studentFinanceAccounts = txStudentFinanceAccountDao.getFinanceAccount(orgId,
                pageDto);
        if (studentFinanceAccounts.isEmpty()) {
            return Collections.emptyList();
        }
        // Indexes the page by student ID so the student batch lookup below can use the key set
        // directly. Accounts sharing a student ID collapse to one key, but the output loop still
        // walks the original list.
        Map<Long, TxStudentFinanceAccount> studentFinanceAccountMap = CollectorUtil.collectMap(studentFinanceAccounts,
                new Function<TxStudentFinanceAccount, Long>() {
                    @Override
                    public Long apply(TxStudentFinanceAccount txStudentFinanceAccount) {
                        return txStudentFinanceAccount.getStudentId();
                    }
                });
        // Loads only the id, name and mobile columns. Students not found in this batch simply
        // leave the name and mobile blank in their DTO.
        List<OrgStudent> students = orgStudentsDao.getByIds(studentFinanceAccountMap.keySet(),
                new String[] { "id", "name", "mobile" });
        Map<Long, OrgStudent> studentMap = CollectorUtil.collectMap(students, new Function<OrgStudent, Long>() {
            @Override
            public Long apply(OrgStudent orgStudent) {
                return orgStudent.getId();
            }
        });
        List<StudentFinanceAccountDto> result = Lists.newArrayList();
        // One DTO is produced per account on the page, in page order, whether or not its student
        // was found.
        for (TxStudentFinanceAccount txStudentFinanceAccount : studentFinanceAccounts) {
            result.add(buildStudentAccountDto(txStudentFinanceAccount, studentMap));
        }
        return result;
    }

    /**
     * Returns one page of finance records for a student. Each record is converted with the
     * organisation's cascade-ID-to-name map, which is loaded once per call instead of once per
     * record.
     */
    @Override
    public List<StudentFinanceRecordDto> getStudentRecordByStudentId(Long orgId, Long studentId, PageDto pageDto) {
        List<TxStudentFinanceRecord> studentFinanceRecords = txStudentFinanceRecordDao.findTxStudentFinanceRecords(
                orgId, studentId, pageDto);
        if (studentFinanceRecords.isEmpty()) {
            return Collections.emptyList();
        }
        // Loaded only after the page turns out to be non-empty, so an empty page costs a single
        // query.
        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
        List<StudentFinanceRecordDto> result = Lists.newArrayList();
        for (TxStudentFinanceRecord txStudentFinanceRecord : studentFinanceRecords) {
            result.add(buildStudentRecordDto(txStudentFinanceRecord, cascadeMap));
        }
        return result;
    }

    /**
     * Refund preview for one signup order, limited to signup courses in the in-class statuses.
     */
    @Override
    public ApplyQuitClassDto getSignupCourseByPurchase(Long orgId, Long signupPurchaseId, Long courseId) {
        return this.changeApplyQuitDto(orgId, signupPurchaseId, null, courseId, SignupCourseStatus.inClassStatus);
    }

    /**
     * Refund preview across every in-class signup the user has for the course. This form is used
     * when no order number is given.
     */
    @Override
    public ApplyQuitClassDto getSignupCourseByStudent(Long orgId, Long userId, Long courseId) {
        return this.changeApplyQuitDto(orgId, null, userId, courseId, SignupCourseStatus.inClassStatus);
    }

    /**
     * Builds the quit-class preview by adding up what the student paid across the selected signup
     * courses, subtracting earlier refunds, and comparing the result with consumed lessons and
     * money from the kexiao service. The status list only filters the signup courses chosen by
     * user. Lesson counts are reported as minutes for time-based units and as counts otherwise,
     * and -1 marks a figure that cannot be worked out.
     */
    private ApplyQuitClassDto changeApplyQuitDto(Long orgId, Long signupPurchaseId, Long userId, Long courseId,
            List<Integer> status) {
        log.info("apply quit class params={},{},{},{}", new Object[] { orgId, signupPurchaseId, userId, courseId });
        ApplyQuitClassDto applyQuitClassDto = new ApplyQuitClassDto();
        applyQuitClassDto.setSignupPurchaseId(signupPurchaseId);
        OrgCourse orgCourse = orgCourseDao.getByCourseId(courseId);
        if (orgCourse == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程不存在" + courseId);
        }
        // A 1v1 course that is a class is swapped for its parent course. Pricing, charge type and
        // the course ID in the DTO therefore describe the parent, while the order lookup below
        // still uses the requested courseId.
        if (orgCourse != null && orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()
                && orgCourse.getIsClass() == CourseTypeEnum.IS_CLASS_TRUE.getCode()) {
            orgCourse = orgCourseDao.getByCourseId(orgCourse.getParentId());
        }
        if (orgCourse != null) {
            applyQuitClassDto.setCourseName(orgCourse.getName());
            applyQuitClassDto.setCourseType(orgCourse.getCourseType());
            applyQuitClassDto.setChargeType(orgCourse.getChargeType());
            applyQuitClassDto.setFreq(orgCourse.getFreq());
            applyQuitClassDto.setPrice(orgCourse.getPrice());
            applyQuitClassDto.setCourseId(orgCourse.getId());
        }
        applyQuitClassDto.setCourseId(orgCourse.getId());
        log.debug("apply quit class orgCourse={}", orgCourse);
        Long signupCourseId = null;
        List<OrgSignupCourse> signupCourseList = Lists.newArrayList();
        // With an order number, the user is taken from that order and any userId argument is
        // ignored. Only this path sets signupCourseId, which narrows the kexiao query to that one
        // signup course.
        if (signupPurchaseId != null && signupPurchaseId > 0) {
            OrgSignupCourse signupCourse = orgSignupCourseDao.getByCourseId(orgId, signupPurchaseId, courseId);
            userId = signupCourse.getUserId();
            signupCourseId = signupCourse.getId();
            signupCourseList.add(signupCourse);
        } else {
            // Without an order number, every signup of the user for the resolved course with one
            // of the given statuses is collected. A student with several purchases of the same
            // course is summed across all of them.
            List<Long> courseIds = Lists.newArrayList();
            courseIds.add(orgCourse.getId());
            signupCourseList = orgSignupCourseDao.getByCourseIdsAndStudentId(orgId, userId, courseIds, status);
        }
        log.debug("apply quit class signupCourseList={}", signupCourseList);
        // The user ID is final at this point: either passed in, or read from the signup course on
        // the order path.
        OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, userId);
        if (orgStudent == null) {
            // 学员不存在
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "学员不存在" + userId);
        }
        applyQuitClassDto.setUserId(userId);
        log.debug("apply quit class userId={}", userId);
        // The keys are "signupPurchaseId_orgCourseId"; the loop below builds the same shape to
        // find the amount already refunded for each signup course.
        Map<String, Long> signupRefundMap = orgSignupRefundService.mapSignupRefund(orgId, signupPurchaseId, userId,
                courseId);
        log.debug("apply quit class signupRefundMap={}", signupRefundMap);
        // Consumed lessons (count and time) and consumed money for the student on the resolved
        // course. When it returns null, the zero-filled branch at the end is used.
        StudentCourseKexiaoDocument financed = kexiaoApiService.finishCountMoney(orgId, orgCourse.getId(), userId,
                signupCourseId, SignupCourseStatus.inClassStatus);
        log.debug("apply quit class financed={}", financed);
        // The full calculation runs only when there is at least one signup course and consumption
        // data. Otherwise every figure is reported as zero.
        if (CollectionUtils.isNotEmpty(signupCourseList) && financed != null) {
            // 总课时
            Integer allLessonCount = 0;
            // 总金额（包含实付金额 转班金额 余额支付）
            Long allPayMoney = 0L;
            // 已退金额
            Long allHasQuitMoney = 0L;
            boolean canKexiao = true;
            int tempChargeUnit = -1;
            // tempChargeUnit ends up holding the normalised unit of the last signup course, and
            // that unit alone picks the branch below. Units that ChargeUnit.isByTime accepts are
            // folded into BY_MINUTE.
            for (OrgSignupCourse orgSignupCourse : signupCourseList) {
                tempChargeUnit = orgSignupCourse.getChargeUnit();
                if (ChargeUnit.isByTime(tempChargeUnit)) {
                    tempChargeUnit = ChargeUnit.BY_MINUTE.getCode();
                }
                // Hour and half-hour signups are converted to minutes so mixed time units can be
                // summed. For example, a BY_HOUR signup with 10 lessons adds 600 and a
                // BY_HALF_HOUR signup with 4 adds 120, giving 720.
                if (orgSignupCourse.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()) {
                    allLessonCount += orgSignupCourse.getLessonCount() * 60;
                } else if (orgSignupCourse.getChargeUnit() == ChargeUnit.BY_HALF_HOUR.getCode()) {
                    allLessonCount += orgSignupCourse.getLessonCount() * 30;
                } else {
                    allLessonCount += orgSignupCourse.getLessonCount();
                }
                // Total paid per signup course is the balance part plus the direct payment plus
                // money carried over from a class transfer. For example, 3000 + 5000 + 2000 adds
                // 10000.
                allPayMoney += orgSignupCourse.getStudentPayPrice();
                allPayMoney += orgSignupCourse.getPayPrice();
                allPayMoney += orgSignupCourse.getTransferPurchaseMoney();
                // These DTO fields are overwritten on every pass, so status, signup time and count
                // describe the last signup course in the list.
                applyQuitClassDto.setChargeUnit(orgCourse.getChargeUnit());
                applyQuitClassDto.setChargeMode(orgCourse.getChargeUnit());
                applyQuitClassDto.setStatus(orgSignupCourse.getStatus());
                applyQuitClassDto.setSignupTime(orgSignupCourse.getCreateTime());
                applyQuitClassDto.setCount(orgSignupCourse.getCount());
                // A single signup course with no lesson count is enough to turn off the
                // lesson-based calculation for the whole preview.
                if (orgSignupCourse.getLessonCount() == 0) {
                    canKexiao = false;
                }
                // Looks up what was already refunded for this order and course, so a second quit
                // on the same order only offers what is left. A missing key counts as zero.
                Long refundMoney = signupRefundMap.get(orgSignupCourse.getSignupPurchaseId() + "_"
                        + orgSignupCourse.getOrgCourseId());
                allHasQuitMoney += refundMoney == null ? 0L : refundMoney;
            }
            log.debug("[all]={},[quit]={}", allPayMoney, allHasQuitMoney);
            // Net paid amount. Continuing the example, 10000 paid with 1500 already refunded
            // leaves 8500.
            allPayMoney -= allHasQuitMoney;
            applyQuitClassDto.setFinishLessonCount(financed.getFinishCount().intValue());
            // Picks the consumed figure that matches the unit: consumed time for the time-based
            // units and consumed count for BY_TIMES. For BY_MINUTE, 720 bought minus 200 consumed
            // leaves 520.
            if (tempChargeUnit == ChargeUnit.BY_HOUR.getCode()) {
                applyQuitClassDto.setFinishLessonCount(financed.getFinishTime().intValue());
                applyQuitClassDto.setLeftLessonCount(allLessonCount * 60 - financed.getFinishTime().intValue());

            } else if (tempChargeUnit == ChargeUnit.BY_HALF_HOUR.getCode()) {
                applyQuitClassDto.setFinishLessonCount(financed.getFinishTime().intValue());
                applyQuitClassDto.setLeftLessonCount(allLessonCount * 30 - financed.getFinishTime().intValue());

            } else if (tempChargeUnit == ChargeUnit.BY_MINUTE.getCode()) {
                applyQuitClassDto.setFinishLessonCount(financed.getFinishTime().intValue());
                applyQuitClassDto.setLeftLessonCount(allLessonCount - financed.getFinishTime().intValue());

            } else if (tempChargeUnit == ChargeUnit.BY_TIMES.getCode()) {
                applyQuitClassDto.setFinishLessonCount(financed.getFinishCount().intValue());
                applyQuitClassDto.setLeftLessonCount(allLessonCount - financed.getFinishCount().intValue());

            } else {
                // An unrecognised unit gets the -1 markers. If lesson-based refunding is still
                // allowed, the money figure is recomputed below, but the -1 count then resets it
                // to -1 at the final check.
                applyQuitClassDto.setFinishLessonCount(0);
                applyQuitClassDto.setLeftLessonCount(-1);
                applyQuitClassDto.setLeftLessonMoney(-1d);
            }

            // Without a lesson basis, the whole net paid amount is offered. When that net is zero
            // or negative, the refundable figure falls back to the fixed 1000000 value.
            if (!canKexiao) {
                applyQuitClassDto.setFinishLessonCount(0);
                applyQuitClassDto.setLeftLessonMoney(-1d);
                applyQuitClassDto.setLeftLessonCount(-1);
                if (allPayMoney > 0) {
                    applyQuitClassDto.setCanRefundMoney(NumberUtil.longToDouble(allPayMoney));
                } else {
                    applyQuitClassDto.setCanRefundMoney(1000000d);
                }
            } else {
                // The refund offered equals net paid minus consumed money. For example, 8500 net
                // with 4000 consumed leaves 4500 before conversion by longToDouble.
                applyQuitClassDto.setLeftLessonMoney(NumberUtil.longToDouble(allPayMoney - financed.getFinishMoney()));
                applyQuitClassDto.setCanRefundMoney(applyQuitClassDto.getLeftLessonMoney());
            }
            // Clamps the refundable amount so it is never negative.
            if (applyQuitClassDto.getCanRefundMoney() <= 0) {
                applyQuitClassDto.setCanRefundMoney(0d);
            }
            // If either remaining figure is negative, both are reported as -1 together, so callers
            // never see one real remaining figure beside one invalid one.
            if (applyQuitClassDto.getLeftLessonCount() < 0 || applyQuitClassDto.getLeftLessonMoney() < 0) {
                applyQuitClassDto.setLeftLessonCount(-1);
                applyQuitClassDto.setLeftLessonMoney(-1d);
            }
        } else {
            // With no signups or no consumption data, the course's charge settings are still
            // returned so the caller can show the course, with all figures zero.
            applyQuitClassDto.setChargeType(orgCourse.getChargeType());
            applyQuitClassDto.setChargeUnit(orgCourse.getChargeUnit());
            applyQuitClassDto.setChargeMode(orgCourse.getChargeUnit());
            applyQuitClassDto.setFinishLessonCount(0);
            applyQuitClassDto.setLeftLessonMoney(0d);
            applyQuitClassDto.setLeftLessonCount(0);
            applyQuitClassDto.setCanRefundMoney(0d);
        }
        // One row per selected signup course, in list order, each priced against the resolved
        // course.
        applyQuitClassDto.setSignupCourseList(buildSignupCourseList(signupCourseList, orgCourse));
        log.debug("apply quit class result={}", applyQuitClassDto);
        return applyQuitClassDto;
    }

    /**
     * Confirms a quit: validates the request, changes the signup and class status, then saves the
     * refund records, all in one transaction. A BussinessException is unchecked, so a failure in a
     * later step rolls back the status changes made earlier.
     */
    @Transactional
    @Override
    public OrgSignupRefundDto confirmQuitClass(Long orgId, QuitClassRequest quitClassRequest) {
        log.info("confirmQuitClass={},{}", orgId, quitClassRequest);
        // The rounded refund amount is written back into the request, so the saved refund and the
        // returned DTO use the same value.
        quitClassRequest.setRefundMoney(NumberUtil.get2Double(quitClassRequest.getRefundMoney()));
        if (SignupRefundType.getByCode(quitClassRequest.getRefundType()) == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "退款类型错误" + quitClassRequest.getRefundType());
        }
        // When the user moved into this class from another, the quit is refused unless the request
        // sets confirmRefund to something other than 0. A null confirmRefund does not block the
        // quit.
        List<TxTransferClassRecord> transferClassRecords = txTransferClassRecordDao.listByUserClass(
                quitClassRequest.getUserId(), quitClassRequest.getCourseId(),
                quitClassRequest.getSignupPurchaseId(), DataStatus.NORMAL.getValue());
        if (transferClassRecords != null && transferClassRecords.size() > 0
                && quitClassRequest.getConfirmRefund() != null && quitClassRequest.getConfirmRefund() == 0) {
            throw new BussinessException(SignupErrorCode.TRANSFER_CLASS_ERROR,
                    SignupErrorCode.TOTALPRICE_ERROR.getMessage());
        }
        // Same 1v1 class to parent resolution as the preview. realCourseId is the parent, while
        // the requested course ID stays the class ID used for membership changes.
        OrgCourse orgCourse = orgCourseDao.getByCourseId(quitClassRequest.getCourseId());
        if (orgCourse != null && orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()
                && orgCourse.getIsClass() == CourseTypeEnum.IS_CLASS_TRUE.getCode()) {
            orgCourse = orgCourseDao.getByCourseId(orgCourse.getParentId());
        }
        if (orgCourse == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程不存在" + quitClassRequest.getCourseId());
        }
        Long realCourseId = orgCourse.getId();
        OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, quitClassRequest.getUserId());
        if (orgStudent == null) {
            // 学员不存在
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "学员不存在" + quitClassRequest.getUserId());
        }
        List<Long> courseIds = Lists.newArrayList();
        courseIds.add(realCourseId);
        List<OrgSignupCourse> signupCourses = orgSignupCourseDao.getByCourseIdsAndStudentId(orgId,
                orgStudent.getUserId(), courseIds, SignupCourseStatus.inClassStatus);
        // An empty list is not rejected; changeQuitClassStatus then withdraws the membership
        // directly and saveRefund receives the empty list.
        if (CollectionUtils.isEmpty(signupCourses)) {
            // TODO 如果不包含当前订单和套餐报名如何处理
        }
        // The refund is saved with 0 when there is no order number, while the status change below
        // gets the raw value; changeQuitClassStatus treats null and 0 the same way.
        Long signupPurchaseId = quitClassRequest.getSignupPurchaseId() == null ? 0L : quitClassRequest
                .getSignupPurchaseId();
        // Must run before saveRefund. It returns QUIT_PURCHASE or QUIT_CLASS, which later decides
        // whether other open orders are listed in the response.
        int quitType = changeQuitClassStatus(orgId, realCourseId, quitClassRequest.getCourseId(),
                orgStudent.getUserId(), quitClassRequest.getSignupPurchaseId(), signupCourses);
        // The refund type and the operator's cascade ID come from the request. The saved records
        // supply the refund time of the response.
        List<OrgSignupRefund> orgSignupRefundList = orgSignupRefundService.saveRefund(signupCourses, orgId,
                signupPurchaseId, realCourseId, orgStudent.getUserId(),
                NumberUtil.doubleToLong(quitClassRequest.getRefundMoney()), quitClassRequest.getRefundType(),
                quitClassRequest.getCascadeId());
        return buildSignupRefund(signupCourses, orgCourse, quitType, quitClassRequest, orgSignupRefundList);
    }

    /**
     * Quits every normally enrolled student from a class, using each student's previewed remaining
     * money as the refund. The first exception stops the loop, and it returns true once all
     * students are processed.
     */
    @Override
    public boolean batchQuitClassByClassId(Long orgNumber, Long classId, Integer refundType) {
        log.info("Batch quiet class by classi is params = {},{}", orgNumber, classId);
        OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(orgNumber.intValue());
        if (orgAccount == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "机构Number错误" + orgNumber);
        }
        OrgCourse orgCourse = orgCourseDao.getByCourseId(classId);
        if (orgCourse == null
                || orgCourse.getIsClass().intValue() == CourseTypeEnum.IS_CLASS_FALSE.getCode().intValue()) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "不是班级id" + classId);
        }
        // The class must belong to the organisation identified by the number. Both values are
        // compared as longs, not as boxed objects.
        if (orgCourse.getOrgNumber().longValue() != orgAccount.getNumber().longValue()) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "班级id" + classId + "不是该机构的"
                    + orgNumber);
        }
        // Only students whose class membership is NORMAL are selected, so withdrawn students are
        // skipped. An empty class is an error rather than a no-op.
        List<Long> studentUserIds = orgStudentCourseDao.getStudents(orgAccount.getId().longValue(), classId,
                StudentCourseStatus.NORMAL.getCode());
        if (CollectionUtils.isEmpty(studentUserIds)) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "该班级没有学生");
        }
        log.info("Batch quiet class by classi is params = {}", studentUserIds);
        // Each student is previewed through the user path (no order number), so all of their
        // in-class signups for the class are summed, and confirmQuitClass runs for that student
        // straight after.
        for (Long userId : studentUserIds) {
            ApplyQuitClassDto applyQuitClassDto = getSignupCourseByStudent(orgAccount.getId().longValue(), userId,
                    classId);
            log.info("Batch quiet class by classi is params = {}", applyQuitClassDto);
            // The refund request is built from the preview's leftLessonMoney, which is the
            // lesson-based remaining money and can also be a -1 marker.
            confirmQuitClass(orgAccount.getId().longValue(),
                    QuitClassRequest.buildByClassId(classId, userId, refundType, applyQuitClassDto.getLeftLessonMoney()));
        }
        return true;
    }

    /**
     * Shows an existing quit: the refund type, time and operator from the first matching refund
     * record, plus per-order refund amounts placed on the signup course rows of the preview.
     */
    @Override
    public OrgSignupRefundDto detailQuitClass(Long orgId, QuitClassRequest quitClassRequest) {
        OrgCourse orgCourse = orgCourseDao.getByCourseId(quitClassRequest.getCourseId());
        if (orgCourse != null && orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()
                && orgCourse.getIsClass() == CourseTypeEnum.IS_CLASS_TRUE.getCode()) {
            orgCourse = orgCourseDao.getByCourseId(orgCourse.getParentId());
        }
        if (orgCourse == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程不存在" + quitClassRequest.getCourseId());
        }
        OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, quitClassRequest.getUserId());
        if (orgStudent == null) {
            // 学员不存在
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "学员不存在" + quitClassRequest.getUserId());
        }
        // Tries refunds for the given order first, then falls back to all of the student's refunds
        // on the course when that order has none.
        List<OrgSignupRefund> signupRefunds = orgSignupRefundDao
                .getOrgSignupRefundByStudent(orgId, quitClassRequest.getSignupPurchaseId(), orgStudent.getUserId(),
                        orgCourse.getId());
        // With no order number the first query already covers every order, and the fallback
        // repeats it.
        if (signupRefunds.isEmpty()) {
            signupRefunds = orgSignupRefundDao.getOrgSignupRefundByStudent(orgId, null, orgStudent.getUserId(),
                    orgCourse.getId());
        }
        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
        OrgSignupRefundDto signupRefundDto = new OrgSignupRefundDto();
        // Header fields come from the first record in DAO order. The money set here is replaced by
        // the sum at the end.
        if (!signupRefunds.isEmpty()) {
            OrgSignupRefund orgSignupRefund = signupRefunds.get(0);
            signupRefundDto.setRefundType(orgSignupRefund.getRefundType());
            signupRefundDto.setRefundTypeStr(SignupRefundType.getByCode(orgSignupRefund.getRefundType()).getName());
            signupRefundDto.setRefundMoney(NumberUtil.longToDouble(orgSignupRefund.getRefundPrice()));
            signupRefundDto.setRefundTime(orgSignupRefund.getCreateTime());
            signupRefundDto.setCascadeIdStr(cascadeMap.get(orgSignupRefund.getCascadeId().longValue()));
        }
        ApplyQuitClassDto applyQuitClassDto = null;
        // Uses the student-course status list instead of the in-class statuses, so signups that
        // were already quit still appear as rows.
        if (quitClassRequest.getSignupPurchaseId() != null && quitClassRequest.getSignupPurchaseId() > 0L) {
            applyQuitClassDto = changeApplyQuitDto(orgId, quitClassRequest.getSignupPurchaseId(), null,
                    quitClassRequest.getCourseId(), SignupCourseStatus.inStudentCourseStatus);
        } else {
            applyQuitClassDto = changeApplyQuitDto(orgId, null, quitClassRequest.getUserId(),
                    quitClassRequest.getCourseId(), SignupCourseStatus.inStudentCourseStatus);
        }
        List<RefundSignupCourseDto> refundSignupCourseDtos = applyQuitClassDto.getSignupCourseList();
        // Keeps only the first refund seen for each order, so a row shows a single refund even if
        // the order has several.
        Map<Long, OrgSignupRefund> signupRefundMap = Maps.newHashMap();
        for (OrgSignupRefund orgSignupRefund : signupRefunds) {
            if (signupRefundMap.get(orgSignupRefund.getSignupPurchaseId()) == null) {
                signupRefundMap.put(orgSignupRefund.getSignupPurchaseId(), orgSignupRefund);
            }
        }
        // Adds up only refunds whose order appears among the preview rows. For example, rows for
        // two orders with refunds of 300 and 200 give 500.
        Long refundMoney = 0L;
        for (RefundSignupCourseDto refundSignupCourseDto : refundSignupCourseDtos) {
            OrgSignupRefund signupRefund = signupRefundMap.get(refundSignupCourseDto.getSignupPurchaseId());
            if (signupRefund != null) {
                refundMoney += signupRefund.getRefundPrice();
                refundSignupCourseDto.setRefundMoney(NumberUtil.longToDouble(signupRefund.getRefundPrice()));
            }
        }
        // Replaces the header amount taken from the first refund with the total over the listed
        // orders.
        signupRefundDto.setRefundMoney(NumberUtil.longToDouble(refundMoney));
        signupRefundDto.setSignupCourseList(refundSignupCourseDtos);
        log.info("OrgSignupRefundDto==>detailQuitClass=={}", signupRefundDto);
        return signupRefundDto;
    }

    /**
     * Decides whether a quit ends the whole class or only one order, applies the membership and
     * lesson changes for a full class quit, and then marks the signup courses. courseId is the
     * resolved parent course, while classId is the requested course, used for membership, lessons
     * and SMS records.
     */
    private int changeQuitClassStatus(Long orgId, Long courseId, Long classId, Long userId, Long signPurchaseId,
            List<OrgSignupCourse> signupCourses) {
        // 记录退班操作记录
        log.info("studentPayServie  changeQuitClassStatus = {},{},{},{},{}", new Object[] { orgId, courseId, userId,
                signPurchaseId, signupCourses });

        // Defaults to quitting only the order. It becomes a full class quit when no order is
        // given, or when no other signup course remains for the student on this course.
        int defaultStatus = SignupCourseStatus.QUIT_PURCHASE.getCode();
        if (signPurchaseId == null || signPurchaseId.intValue() == 0) {
            defaultStatus = SignupCourseStatus.QUIT_CLASS.getCode();
        } else {
            // An empty result means the order being quit is the student's last one on this course,
            // so the student also leaves the class.
            List<OrgSignupCourse> leftSignCourse = orgSignupCourseDao.getLeftQuitClassSignupCourse(orgId, courseId,
                    userId, signPurchaseId);
            if (CollectionUtils.isEmpty(leftSignCourse)) {
                defaultStatus = SignupCourseStatus.QUIT_CLASS.getCode();
            }
        }
        log.info("studentPayServie  changeQuitClassStatus defaultStatus= {}", defaultStatus);

        // 修改学生报名关系状态
        // TODO 应该对所有的项目都退班么
        if (defaultStatus == SignupCourseStatus.QUIT_CLASS.getCode()) {
            // Membership is looked up by the resolved course, but removal below uses classId.
            // Finding a membership already WITHDRAW aborts the whole quit.
            OrgStudentCourse orgStudentCourse = orgStudentCourseDao.getStudentCourseByRealCourseId(orgId, courseId,
                    userId);
            // No membership row is treated as a package signup; lessons and membership are left
            // alone, but SMS records are still cleared below.
            if (orgStudentCourse == null) {
                // 可能是套餐报名
            } else if (orgStudentCourse.getStatus() == StudentCourseStatus.WITHDRAW.getCode()) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "已经退班");
            } else {
                // 修改studentCourseLesson
                deleteStudentFromCourseLesson(orgId, classId, userId);
                // 修改学生关系
                orgStudentCourseDao.deleteOrgCourseStudent(orgId, classId, userId, StudentCourseStatus.WITHDRAW.getCode());
            }

            // 取消scheduler
            orgCourseSmsDao.delCourseSmsRecord(orgId, classId, UserRole.STUDENT.getRole(),
                    Lists.<Long> newArrayList(userId));
        }

        // 退订单
        if (CollectionUtils.isNotEmpty(signupCourses)) {
            // With no order number, a single update marks every signup of the user on the course
            // and the loop stops after one pass. With an order number, only matching signups are
            // updated, and zero affected rows means the order was already quit.
            for (OrgSignupCourse orgSignupCourse : signupCourses) {
                if (signPurchaseId == null || signPurchaseId <= 0) {
                    int result = orgSignupCourseDao.updateStatusByPurchaseId(null, courseId, userId, defaultStatus);
                    if (result == 0) {
                        throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "已经退班");
                    }
                    break;
                } else if (orgSignupCourse.getSignupPurchaseId().longValue() == signPurchaseId.longValue()) {
                    int result = orgSignupCourseDao.updateStatusByPurchaseId(signPurchaseId, courseId, userId,
                            defaultStatus);
                    if (result == 0) {
                        throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "已经退订单");
                    }
                }
            }
        } else {
            // Without signup courses there is nothing to mark, so only the class membership is
            // withdrawn, whatever the quit type.
            orgStudentCourseDao.deleteOrgCourseStudent(orgId, classId, userId, StudentCourseStatus.WITHDRAW.getCode());
        }
        return defaultStatus;
    }

    /**
     * Builds the response of a confirmed quit: the request's refund type and amount, the refund
     * time, the rows of the signup courses involved, and, for an order-level quit, a preview of
     * each of the student's other in-class orders.
     */
    private OrgSignupRefundDto buildSignupRefund(List<OrgSignupCourse> signupCourses, OrgCourse orgCourse,
            Integer quitType, QuitClassRequest quitClassRequest, List<OrgSignupRefund> refundList) {
        OrgSignupRefundDto result = new OrgSignupRefundDto();
        result.setRefundType(quitClassRequest.getRefundType());
        result.setRefundTypeStr(SignupRefundType.getByCode(quitClassRequest.getRefundType()).getName());
        result.setRefundMoney(quitClassRequest.getRefundMoney());
        // Uses the time of the first saved refund, or the current time when saveRefund returned
        // nothing.
        result.setRefundTime(refundList.isEmpty() ? new Date() : refundList.get(0).getCreateTime());
        List<ApplyQuitClassDto> dtoList = Lists.newArrayList();
        // QUIT_PURCHASE only comes back when an order number was given and is non-zero, so
        // unboxing the request's order number here is safe from null.
        if (quitType.intValue() == SignupCourseStatus.QUIT_PURCHASE.getCode()) {
            for (OrgSignupCourse signupCourse : signupCourses) {
                if (SignupCourseStatus.statusInClass(signupCourse.getStatus())
                        && signupCourse.getSignupPurchaseId().longValue() != quitClassRequest.getSignupPurchaseId()
                                .longValue()) {
                    dtoList.add(getSignupCourseByPurchase(signupCourse.getOrgId(), signupCourse.getSignupPurchaseId(),
                            signupCourse.getOrgCourseId()));
                }
            }
        }
        result.setOtherPurchase(dtoList);
        result.setSignupCourseList(buildSignupCourseList(signupCourses, orgCourse));
        return result;
    }

    /**
     * Converts one account into its DTO; students missing from the map leave the name and mobile
     * unset.
     */
    private StudentFinanceAccountDto buildStudentAccountDto(TxStudentFinanceAccount txStudentFinanceAccount,
            Map<Long, OrgStudent> studentMap) {
        StudentFinanceAccountDto accountDto = new StudentFinanceAccountDto();
        accountDto.setStudentId(txStudentFinanceAccount.getStudentId());
        accountDto.setBanlance(NumberUtil.longToDouble(txStudentFinanceAccount.getBalance()));
        OrgStudent orgStudent = studentMap.get(txStudentFinanceAccount.getStudentId());
        // The mobile comes from getStudentMobile even though the batch query asked for a column
        // named mobile.
        if (orgStudent != null) {
            accountDto.setStudentName(orgStudent.getName());
            accountDto.setStudentMobile(orgStudent.getStudentMobile());
        }
        return accountDto;
    }

    /**
     * Converts one finance record into its DTO, turning the op type code into its name and the
     * cascade ID into the operator name.
     */
    private StudentFinanceRecordDto buildStudentRecordDto(TxStudentFinanceRecord txStudentFinanceRecord,
            Map<Long, String> cascadeMap) {
        StudentFinanceRecordDto recordDto = new StudentFinanceRecordDto();
        recordDto.setCreateTime(txStudentFinanceRecord.getCreateTime());
        recordDto.setOpInfo(txStudentFinanceRecord.getOpInfo());
        recordDto.setOpTo(txStudentFinanceRecord.getOpTo());
        recordDto.setOpMoney(NumberUtil.longToDouble(txStudentFinanceRecord.getOpMoney()));
        recordDto.setCurrentMoney(NumberUtil.longToDouble(txStudentFinanceRecord.getCurrBalance()));
        recordDto.setOpTypeStr(StudentFiannceOpType.getByCode(txStudentFinanceRecord.getOpType()).getName());
        String cascadeName = cascadeMap.get(txStudentFinanceRecord.getCascadeId().longValue());
        // Records whose cascade ID is not in the organisation's map are shown with the
        // system-setting label.
        recordDto.setCascadeName(cascadeName == null ? "系统设置" : cascadeName);
        recordDto.setRemark(txStudentFinanceRecord.getRemark());
        // Quit-class records keep a reference in their remark that is swapped for the stored
        // refund remark and images. Empty remarks are left as they are.
        if (txStudentFinanceRecord.getOpType().intValue() == StudentFiannceOpType.QUIT_CLASS.getCode().intValue()
                && !StringUtils.isEmpty(recordDto.getRemark())) {
            changeQuitClassRemark(recordDto, txStudentFinanceRecord.getOrgId());
        }
        return recordDto;
    }

    /**
     * Decodes a quit-class remark of three underscore-separated numbers into a storage lookup. Any
     * failure blanks the remark instead of failing the whole record list.
     */
    private void changeQuitClassRemark(StudentFinanceRecordDto recordDto, Long orgId) {
        try {
            // The parts are passed in the order 0, 2, 1. For example, "11_22_33" queries with 11,
            // 33 and 22. Fewer than three parts or a non-numeric part throws and ends in the catch
            // below.
            String params[] = recordDto.getRemark().split("_");
            List<SignupRefundStorageDto> result = signupRefundStorageService.getSignupRefundStorages(orgId,
                    Long.parseLong(params[0]), Long.parseLong(params[2]), Long.parseLong(params[1]));
            recordDto.setRemarkImages(result);
            // The first storage entry supplies the displayed remark; with no entries the remark is
            // blanked.
            if (!result.isEmpty()) {
                recordDto.setRemark(result.get(0).getRemark());
                // A storageId of 0 means the entry holds only a remark, so the image list is
                // cleared while the remark text is kept.
                if (result.get(0).getStorageId() == 0) {
                    recordDto.setRemarkImages(Lists.<SignupRefundStorageDto> newArrayList());
                }
            } else {
                recordDto.setRemark("");
            }
        } catch (Exception e) {
            // Swallows parsing and lookup errors so a single malformed remark shows as empty.
            recordDto.setRemark("");
        }
    }

    /**
     * One refund row per signup course, keeping the input order.
     */
    private List<RefundSignupCourseDto> buildSignupCourseList(List<OrgSignupCourse> orgSignupCourseList,
            OrgCourse orgCourse) {
        List<RefundSignupCourseDto> result = Lists.newArrayList();
        for (OrgSignupCourse orgSignupCourse : orgSignupCourseList) {
            result.add(buildOrgSignupCourseDto(orgSignupCourse, orgCourse));
        }
        return result;
    }

    /**
     * Builds one refund row for a signup course, filling payment type, time and labels from its
     * signup order when that order exists, and falling back to cash and the course's creation time
     * otherwise.
     */
    private RefundSignupCourseDto buildOrgSignupCourseDto(OrgSignupCourse orgSignupCourse, OrgCourse orgCourse) {
        OrgSignupInfo orgSignupInfo = signupService.getByPurchaseId(orgSignupCourse.getOrgId(),
                orgSignupCourse.getSignupPurchaseId());
        RefundSignupCourseDto dto = new RefundSignupCourseDto();
        dto.setSignupPurchaseId(orgSignupCourse.getSignupPurchaseId());
        dto.setFreq(orgCourse.getFreq());
        dto.setCount(orgSignupCourse.getCount());
        dto.setChargeUnit(orgSignupCourse.getChargeUnit());
        // BY_OTHER rows leave the charge type unset.
        if (dto.getChargeUnit() != ChargeUnit.BY_OTHER.getCode()) {
            dto.setChargeType(orgCourse.getChargeType());
        }
        // The discount is the undiscounted part of the original price times the count, plus the
        // flat preferential amount, then divided by 100. For example, discount 80, originPrice
        // 5000, count 2 and preferential 1000 give 0.2 × 5000 × 2 + 1000 = 3000, shown as 30.0.
        double preferential = ((100 - orgSignupCourse.getCourseDiscount()) / 100.0)
                * orgSignupCourse.getOriginPrice() * orgSignupCourse.getCount() + orgSignupCourse.getPreferential();
        dto.setPreferential(preferential / 100);
        // The paid price shown includes money carried over from a class transfer, matching the
        // total used in the refund preview.
        dto.setPayPrice(NumberUtil.longToDouble(orgSignupCourse.getPayPrice()
                + orgSignupCourse.getTransferPurchaseMoney()));
        dto.setStudentPayPrice(NumberUtil.longToDouble(orgSignupCourse.getStudentPayPrice()));
        dto.setLessonCount(orgSignupCourse.getLessonCount());
        dto.setStatus(orgSignupCourse.getStatus());
        // With no signup order to read, the row is labelled as cash, and both the pay and signup
        // times use the signup course's own creation time.
        if (orgSignupInfo == null) {
            dto.setPayType(PayType.CASH.getCode());
            dto.setPayTypeStr("现金支付");
            dto.setPayTime(orgSignupCourse.getCreateTime());
            dto.setSignupTime(orgSignupCourse.getCreateTime());
        } else {
            dto.setPayType(orgSignupInfo.getPayType());
            dto.setPayTypeStr(PayType.getPayTypeByCode(orgSignupInfo.getPayType()).getNote());
            // Balance payments replace the pay type label: a mixed label with both amounts when
            // cash was also paid, and a balance-only label otherwise. The mixed label's second
            // amount includes transfer money.
            if (orgSignupCourse.getStudentPayPrice() > 0) {
                if (orgSignupCourse.getPayPrice() > 0) {
                    // 学员余额费用
                    dto.setPayTypeStr("学员余额￥" + NumberUtil.get2FromDouble(dto.getStudentPayPrice()) + "+" + dto.getPayTypeStr() + "￥"
                            + NumberUtil.get2FromDouble(dto.getPayPrice()));
                } else {
                    dto.setPayTypeStr("学生余额支付");
                }

            }
            dto.setPayTime(orgSignupInfo.getPayTime());
            dto.setSignupTime(orgSignupInfo.getCreateTime());
        }
        dto.setKexiaoTime(orgSignupCourse.getKexiaoTime());
        return dto;
    }

    /**
     * Removes a quitting student from the class's unstarted lessons and their sign records. For a
     * 1v1 course it also marks the course finished and deletes those lessons and their conflict
     * entries, since no other student remains in them.
     */
    private void deleteStudentFromCourseLesson(Long orgId, Long classId, Long userId) {
        log.info("deleteStudentFromCourseLesson=={},{},{}", new Object[] { orgId, classId, userId });
        // 删除这一整节课
        boolean delLessons = false;
        OrgCourse orgCourse = orgCourseDao.getByCourseId(classId);
        // Only a 1v1 course is closed and has its lessons deleted; group classes keep their
        // lessons for the remaining students.
        if (orgCourse != null && orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
            orgCourseDao.updateFinish(classId, 1);
            delLessons = true;
        }

        List<Integer> validateType = new ArrayList<Integer>();
        validateType.add(LessonType.NORMAL.getCode());
        validateType.add(LessonType.FREE.getCode());
        // Only unstarted NORMAL and FREE lessons are touched, so attended history and other lesson
        // types stay intact.
        List<OrgStudentLesson> studentLessons = orgStudentLessonDao.getByUserIdAndClassId(orgId,
                userId, classId, LessonStatus.UN_START.getStatus(), validateType, new String[] { "id",
                        "lessonId" });
        List<Long> leftLessonIds = ListUtil.toKeyList(studentLessons, "lessonId", OrgStudentLesson.class);
        log.info("leftLessonIds = {}", leftLessonIds);
        orgStudentLessonDao.delStudentFromLesson(orgId, leftLessonIds, userId);
        Map<String, Object> condition = Maps.newHashMap();
        // Sign records are deleted only for a non-empty lesson list, which keeps the condition map
        // from being sent without a lesson filter.
        if (CollectionUtils.isNotEmpty(leftLessonIds)) {
            condition.put("lessonId", leftLessonIds);
            condition.put("userId", userId);
            condition.put("orgId", orgId);
            orgLessonSignDao.delByCondition(condition);
        }
        // Runs after the student has been detached, and for 1v1 courses only.
        if (delLessons) {
            orgClassLessonDao.updateDelByLessonIds(orgId, leftLessonIds);
            orgLessonConflictService.delByLessonIds(orgId, leftLessonIds);
        }
    }

}
