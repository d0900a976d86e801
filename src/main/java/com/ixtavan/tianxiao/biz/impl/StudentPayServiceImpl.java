/*
 * Implements the student-side payment and course-quit service: paying or unpaying a signup order
 * from a student's stored-value account, cancelling a signup, listing accounts and ledger records,
 * and previewing, confirming and viewing course refunds. Stored amounts are whole hundredths and
 * are divided by 100.0 for the returned DTOs, while request amounts are multiplied by 100 before
 * being stored. Quit requests go through changeApplyQuitDto, which computes used and remaining
 * lessons and the refundable amount. confirmQuitClass checks the request against that preview,
 * saves the refund, then rewrites signup and enrolment status in changeQuitClassStatus before
 * building its response.
 */
package com.ixtavan.tianxiao.biz.impl;

import com.ixtavan.tianxiao.biz.dto.request.QuitClassRequest;
import com.ixtavan.tianxiao.biz.dto.response.ApplyQuitClassDto;
import com.ixtavan.tianxiao.biz.dto.response.OrgSignupRefundDto;
import com.ixtavan.tianxiao.biz.dto.response.RefundSignupCourseDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentFinanceAccountDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentFinanceRecordDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentSignupFinanceDto;
import com.ixtavan.tianxiao.biz.service.StudentPayService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.StudentFiannceOpType;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceRecord;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dto.StudentCourseKexiaoDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.constant.ChargeUnit;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.sal.signup.service.OrgSignupRefundService;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.signup.service.TxStudentFinanceAccountService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class StudentPayServiceImpl implements StudentPayService{

	private static final Logger log = LoggerFactory.getLogger(StudentPayServiceImpl.class);
	@Resource
	private TxStudentFinanceAccountService txStudentFinanceAccountService;
	@Resource
	private TxStudentFinanceAccountDao txStudentFinanceAccountDao;
	@Resource
	private TxStudentFinanceRecordDao txStudentFinanceRecordDao;
	@Resource
	private OrgStudentDao orgStudentsDao;
	@Resource
	private OrgStudentDao orgStudentDao;
	@Resource
	private OrgCourseDao orgCourseDao;
	@Resource
	private OrgSignupCourseDao orgSignupCourseDao;
	@Resource
	private OrgSignupRefundService orgSignupRefundService;
	@Resource
	private OrgSignupRefundDao orgSignupRefundDao;
	@Resource
	private TxCascadeCredentialService txCascadeCredentialService;
	@Resource
	private OrgStudentKexiaoRecordDao orgStudentKexiaoRecordDao;
	@Resource
	private OrgStudentCourseDao orgStudentCourseDao;
	@Resource
	private SignupService signupService;
	@Resource
	private OrgSignupCourseService orgSignupCourseService;
	@Resource
	private OrgClassLessonDao orgClassLessonDao;
	@Resource
    private OrgStudentLessonDao orgStudentLessonDao;
	
	/**
	 * Moves payMoney, given in whole units, between a student's stored-value account and a signup
	 * order. SIGNUP_PAY is checked against the balance and PAY_CANCEL against frozen money. The
	 * order's stored student-paid price is updated first through signupService, then the account
	 * change is recorded with the order's course names as its description.
	 */
	@Override
	public OrgSignupInfo payByStudentFiannce(Long orgId,Integer cascadeId, Long signupPurchaseId, Integer opType,Double payMoney) throws BussinessException {
		Preconditions.checkNotNull(opType==StudentFiannceOpType.SIGNUP_PAY.getCode() || opType==StudentFiannceOpType.PAY_CANCEL.getCode(), "orgId may not be null");
		
		//check payMoney  and Signup payPrice
		Preconditions.checkNotNull(payMoney!=null && payMoney>0 , "payMoney can not be null");
		OrgSignupInfo orgSignupInfo = signupService.getByPurchaseId(orgId, signupPurchaseId);
		if(orgSignupInfo==null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名订单号错误"+signupPurchaseId);
		}
		// A nonzero stored student-paid price must equal payMoney once converted; for example,
		// 1250 stored matches a payMoney of 12.5, and any other value is rejected.
		if(orgSignupInfo.getStudentPayPrice()!=0 && orgSignupInfo.getStudentPayPrice().doubleValue()/100.0 != payMoney.doubleValue()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名学生余额支付金额错误"+signupPurchaseId+"="+payMoney);
		}
		// Once a student-paid price is stored, the order is returned unchanged, so money only
		// moves while that price is still zero; a repeated call with the same amount moves
		// nothing.
		if(orgSignupInfo.getStudentPayPrice()!=0) {
			return orgSignupInfo;
		}
		OrgStudent orgStudent = orgStudentDao.getStudent(orgId, orgSignupInfo.getUserId(), DataStatus.NORMAL.getValue());
		if(orgStudent==null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名学生不存在"+orgSignupInfo.getUserId());
		}
		TxStudentFinanceAccount txStudentFinanceAccount = txStudentFinanceAccountDao.getFinanceAccount(orgId, orgStudent.getId());
		if(txStudentFinanceAccount==null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生储值账户不存在");
		}
		// Balance and frozen money are both held in hundredths, so they are divided by 100.0
		// before being compared with payMoney, which is in whole units.
		if(opType == StudentFiannceOpType.SIGNUP_PAY.getCode() && payMoney > txStudentFinanceAccount.getBalance().doubleValue()/100.0){
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名支付金额大于学生储值账号金额");
		}
		if(opType == StudentFiannceOpType.PAY_CANCEL.getCode() && payMoney > txStudentFinanceAccount.getFreezeMoney().doubleValue()/100.0){
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "取消报名支付金额大于学生冻结账号金额");
		}
		
		//change balance
		orgSignupInfo= signupService.changeSignupStudentPrice(orgId, signupPurchaseId, opType, Double.valueOf(payMoney*100.0).longValue());
		// Uses the updated order's org and purchase ids to build the text stored with the account
		// change.
		String opInfo = orgSignupCourseService.getSignupCourseName(orgSignupInfo.getOrgId(), orgSignupInfo.getSignupPurchaseId());
		txStudentFinanceAccountService.changeStudentFiannceAccount(orgId, cascadeId, orgStudent.getId(), StudentFiannceOpType.getByCode(opType), Double.valueOf(payMoney*100.0).longValue(), opInfo);
		return orgSignupInfo;
	}
	
	/**
	 * Returns a DTO that stays empty when the order is not found. The balance is filled only when
	 * both the student and their account exist, while the frozen amount is the order's
	 * student-paid price regardless of the student lookup.
	 */
	@Override
	public StudentSignupFinanceDto getStudentFiannce(Long orgId, Long signupPurchaseId) throws BussinessException {
		StudentSignupFinanceDto result = new StudentSignupFinanceDto();
		OrgSignupInfo orgSignupInfo = signupService.getByPurchaseId(orgId, signupPurchaseId);
		log.debug("getStudentFiannce signupinfo={}",orgSignupInfo);
		if(orgSignupInfo!=null){
			OrgStudent orgStudent = orgStudentDao.getStudent(orgId, orgSignupInfo.getUserId(), DataStatus.NORMAL.getValue());
			log.debug("getStudentFiannce orgStudent={}",orgStudent);
			if(orgStudent!=null) {
				TxStudentFinanceAccount txStudentFinanceAccount = txStudentFinanceAccountDao.getFinanceAccount(orgId, orgStudent.getId());
				log.debug("getStudentFiannce txStudentFinanceAccount={}",txStudentFinanceAccount);
				if(txStudentFinanceAccount!=null) {
					result.setStudentBalance(txStudentFinanceAccount.getBalance().doubleValue()/100.0);
				}
			}
			result.setSignupFreezeMoney(orgSignupInfo.getStudentPayPrice().doubleValue()/100.0);
		}
		return result;
	}

	/**
	 * Cancels the order first. Then, only when part of it was paid from the stored-value account,
	 * it returns that stored price to the account as a PAY_CANCEL change; the price is already in
	 * hundredths, so it is not rescaled.
	 */
	@Override
	public void cancelSignupInfo(Long orgId, Integer cascadeId, Long signupPurchaseId) {
		OrgSignupInfo orgSignupInfo = signupService.getByPurchaseId(orgId, signupPurchaseId);
		if(orgSignupInfo==null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名订单号错误"+signupPurchaseId);
		}
		OrgStudent orgStudent = orgStudentDao.getStudent(orgId, orgSignupInfo.getUserId(), DataStatus.NORMAL.getValue());
		if(orgStudent==null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "报名学生不存在"+orgSignupInfo.getUserId());
		}
		//change balance
		signupService.cancelSignupInfo(signupPurchaseId, orgId);
		if(orgSignupInfo.getStudentPayPrice().intValue()>0){
			String opInfo = orgSignupCourseService.getSignupCourseName(orgId, signupPurchaseId);
			txStudentFinanceAccountService.changeStudentFiannceAccount(orgId, cascadeId, orgStudent.getId(), StudentFiannceOpType.PAY_CANCEL, orgSignupInfo.getStudentPayPrice(), opInfo);
		}
	}

	/**
	 * Loads one page of accounts, then loads the matching students in a single batch restricted to
	 * id, name and mobile, and joins them by student id in account order. An empty page returns an
	 * empty list without querying students.
	 */
	@Override
	public List<StudentFinanceAccountDto> getStudentAccoutByOrgId(final Long orgId, String key, PageDto pageDto) {
		List<TxStudentFinanceAccount> studentFinanceAccounts = txStudentFinanceAccountDao.getFinanceAccount(orgId, pageDto);
        if (studentFinanceAccounts.isEmpty()) {
            return Collections.emptyList();
        }
        // Keyed by student id, so its key set is the batch of ids to load.
        Map<Long, TxStudentFinanceAccount> studentFinanceAccountMap =
                CollectorUtil.collectMap(studentFinanceAccounts, new Function<TxStudentFinanceAccount, Long>() {
                    @Override
                    public Long apply(TxStudentFinanceAccount txStudentFinanceAccount) {
                        return txStudentFinanceAccount.getStudentId();
                    }
                });
        List<OrgStudent> students = orgStudentsDao.getByIds(studentFinanceAccountMap.keySet(), "id", "name", "mobile");
        Map<Long, OrgStudent> studentMap = CollectorUtil.collectMap(students, new Function<OrgStudent, Long>() {
            @Override
            public Long apply(OrgStudent orgStudent) {
                return orgStudent.getId();
            }
        });
        List<StudentFinanceAccountDto> result = Lists.newArrayList();
        // Accounts whose student was not returned still appear, just without name or mobile.
        for(TxStudentFinanceAccount txStudentFinanceAccount:studentFinanceAccounts){
        	result.add(buildStudentAccountDto(txStudentFinanceAccount, studentMap));
        }
        return result;
	}

	/**
	 * Reads one page of ledger records for the student and labels each with the name of the
	 * cascade account that made it, using an id-to-name map loaded once per call for the
	 * organization.
	 */
	@Override
	public List<StudentFinanceRecordDto> getStudentRecordByStudentId(final Long orgId, final Long studentId, PageDto pageDto) {
		List<TxStudentFinanceRecord> studentFinanceRecords = txStudentFinanceRecordDao.findTxStudentFinanceRecords(orgId, studentId, pageDto);
        if (studentFinanceRecords.isEmpty()) {
            return Collections.emptyList();
        }
        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
        
        List<StudentFinanceRecordDto> result = Lists.newArrayList();
        for(TxStudentFinanceRecord txStudentFinanceRecord:studentFinanceRecords){
        	result.add(buildStudentRecordDto(txStudentFinanceRecord, cascadeMap));
        }
        return result;
	}

	/**
	 * Preview for one signup order; the student is taken from that order's signup row.
	 */
	@Override
	public ApplyQuitClassDto getSignupCourseByPurchase(Long orgId, Long signupPurchaseId,Long courseId) {
		return changeApplyQuitDto(orgId,signupPurchaseId,null,courseId);
	}
	
	/**
	 * Preview across every signup order the student has for the course.
	 */
	@Override
	public ApplyQuitClassDto getSignupCourseByStudent(Long orgId,Long userId,Long courseId) {
		return changeApplyQuitDto(orgId,null,userId,courseId);
	}
	
	/**
	 * Builds the quit/refund preview. It resolves the course, then takes either one order's signup
	 * row or all of the student's rows for that course. It combines their lesson counts and paid
	 * amounts with the finished totals from the kexiao records to give used and remaining lessons,
	 * remaining money and the refundable amount. When no rows or no finished totals are found,
	 * only the course fields, user id and row list are filled.
	 */
	private ApplyQuitClassDto changeApplyQuitDto(Long orgId,Long signupPurchaseId,Long userId,Long courseId){
		ApplyQuitClassDto applyQuitClassDto = new ApplyQuitClassDto();
		applyQuitClassDto.setSignupPurchaseId(signupPurchaseId);
		OrgCourse orgCourse = orgCourseDao.getByCourseId(courseId);
		if(orgCourse==null) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程不存在"+courseId);
		}
		
		// A 1v1 course that is a class is replaced by its parent course, so names and totals come
		// from the parent.
		if(orgCourse!=null && orgCourse.getCourseType()==CourseTypeEnum.COURSE_TYPE_1v1.getCode() && orgCourse.getIsClass()==CourseTypeEnum.IS_CLASS_TRUE.getCode()){
			orgCourse = orgCourseDao.getByCourseId(orgCourse.getParentId());
		}
		if(orgCourse!=null) {
			applyQuitClassDto.setCourseName(orgCourse.getName());
			applyQuitClassDto.setCourseType(orgCourse.getCourseType());
			applyQuitClassDto.setChargeType(orgCourse.getChargeType());
			applyQuitClassDto.setFreq(orgCourse.getFreq());
			applyQuitClassDto.setPrice(orgCourse.getPrice());
			applyQuitClassDto.setCourseId(orgCourse.getId());
		}
		applyQuitClassDto.setCourseId(orgCourse.getId());
		List<OrgSignupCourse> signupCourseList= Lists.newArrayList();
		Long signupCourseId = null;
		if(signupPurchaseId !=null && signupPurchaseId>0) {
			// This lookup uses the requested course id, not the parent id. Its result is used
			// directly, so the order must have a row for that course.
			OrgSignupCourse signupCourse = orgSignupCourseDao.getByCourseId(orgId, signupPurchaseId, courseId);
			// In purchase mode the user id comes from the signup row, replacing the null passed by
			// getSignupCourseByPurchase.
			userId = signupCourse.getUserId();
			signupCourseId = signupCourse.getId();
			signupCourseList.add(signupCourse);
		} else {
			List<Long> courseIds = Lists.newArrayList();
			courseIds.add(orgCourse.getId());
			//获取学生对应课程所有报名项目
			signupCourseList = orgSignupCourseDao.getByCourseIdsAndStudentId(orgId, userId, courseIds);
		}
		//退课的前提条件是报名，统计学生课耗信息 
		OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, userId);
		if(orgStudent==null) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "学员不存在"+userId);
		}
		applyQuitClassDto.setUserId(userId);
		// In student mode signupCourseId is still null when it is passed here.
		StudentCourseKexiaoDocument financed = orgStudentKexiaoRecordDao.finishCountMoney(orgId, orgCourse.getId(), userId,signupCourseId);
		
		if(CollectionUtils.isNotEmpty(signupCourseList) && financed!=null){
			Integer allLessonCount = 0;
			Long allPayMoney =0l;
			boolean canKexiao = true;
			// Lesson counts and both paid parts (pay price plus student balance price) are summed
			// over all rows. Unit, status, signup time and count are overwritten on each pass, so
			// the last row's values are kept.
			for(OrgSignupCourse orgSignupCourse:signupCourseList) {
				allLessonCount+=orgSignupCourse.getLessonCount();
				allPayMoney +=orgSignupCourse.getStudentPayPrice();
				allPayMoney +=orgSignupCourse.getPayPrice();
				applyQuitClassDto.setChargeUnit(orgSignupCourse.getChargeUnit());
				applyQuitClassDto.setStatus(orgSignupCourse.getStatus());
				applyQuitClassDto.setSignupTime(orgSignupCourse.getCreateTime());
				applyQuitClassDto.setCount(orgSignupCourse.getCount());
				//消课数量单位为0,即为未消课
				if(orgSignupCourse.getLessonCount()==0) {
					canKexiao = false;
				}
			}
			applyQuitClassDto.setFinishLessonCount(financed.getFinishCount().intValue());
			// The finished count set just above is replaced according to the charge unit. Hour
			// units work in time: 10 lessons by the hour with finishTime 150 give finished 150 and
			// left 10*60-150=450. Half-hour units use 30 per lesson. By times, 10 lessons with 3
			// finished leave 7. Any other unit reports 0 and 0.
			if(orgCourse.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()){
				applyQuitClassDto.setFinishLessonCount(financed.getFinishTime().intValue());
				applyQuitClassDto.setLeftLessonCount(allLessonCount*60-financed.getFinishTime().intValue());
			} else if(orgCourse.getChargeUnit() == ChargeUnit.BY_HALF_HOUR.getCode()) {
				applyQuitClassDto.setFinishLessonCount(financed.getFinishTime().intValue());
				applyQuitClassDto.setLeftLessonCount(allLessonCount*30-financed.getFinishTime().intValue());
			} else if(orgCourse.getChargeUnit() == ChargeUnit.BY_TIMES.getCode())
			{
				applyQuitClassDto.setFinishLessonCount(financed.getFinishCount().intValue());
				applyQuitClassDto.setLeftLessonCount(allLessonCount-financed.getFinishCount().intValue());
			} else {
				applyQuitClassDto.setFinishLessonCount(0);
				applyQuitClassDto.setLeftLessonCount(0);
			}
			// Without lesson-based consumption, the whole paid sum is refundable. The -1 markers
			// set here are reset to 0 by the negative check below.
			if(!canKexiao){
				applyQuitClassDto.setFinishLessonCount(0);
				applyQuitClassDto.setLeftLessonMoney(-1d);
				applyQuitClassDto.setLeftLessonCount(-1);
				applyQuitClassDto.setCanRefundMoney(allPayMoney.doubleValue()/100.0);
			} else {
				// Remaining money is the paid total minus finished money, both in hundredths;
				// 50000 paid and 20000 finished give 300.0.
				applyQuitClassDto.setLeftLessonMoney((allPayMoney.doubleValue()-financed.getFinishMoney().longValue())/100.0);
				applyQuitClassDto.setCanRefundMoney(applyQuitClassDto.getLeftLessonMoney());
			}
			//用户金额为0的情况，退款上限是100万
			if(applyQuitClassDto.getCanRefundMoney() <= 0) {
				applyQuitClassDto.setCanRefundMoney(1000000d);
			}
			
			// Runs after the refundable amount is set, so zeroing a negative remainder here does
			// not change the refundable amount.
			if(applyQuitClassDto.getLeftLessonCount()<0 ||  applyQuitClassDto.getLeftLessonMoney()<0) {
				applyQuitClassDto.setLeftLessonCount(0);
				applyQuitClassDto.setLeftLessonMoney(0d);
			}
		}
		// Row DTOs are built in both modes, even when the totals block above was skipped.
		applyQuitClassDto.setSignupCourseList(buildSignupCourseList(signupCourseList,orgCourse));
		return applyQuitClassDto;
	}
	
	/**
	 * Validates the refund type, course and student, then recomputes the preview. It rejects a
	 * refund amount that is null, negative or above the refundable amount, then saves the refund
	 * and updates enrolment and signup status. The response is built from the signup rows read
	 * before the status change.
	 */
	@Override
	public OrgSignupRefundDto confirmQuitClass(Long orgId, QuitClassRequest quitClassRequest) {
		//校验退款类型
		if(SignupRefundType.getByCode(quitClassRequest.getRefundType())==null){
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "退款类型错误"+quitClassRequest.getRefundType());
		}
		
		//校验课程信息，实时课1v1 转成正课
		OrgCourse orgCourse =  orgCourseDao.getByCourseId(quitClassRequest.getCourseId());
		if(orgCourse !=null && orgCourse.getCourseType()==CourseTypeEnum.COURSE_TYPE_1v1.getCode() && orgCourse.getIsClass()==CourseTypeEnum.IS_CLASS_TRUE.getCode()) {
			orgCourse =  orgCourseDao.getByCourseId(orgCourse.getParentId());
		}
		if(orgCourse==null) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程不存在"+quitClassRequest.getCourseId());
		}
		Long realCourseId = orgCourse.getId();
		
		//校验学员信息
		OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, quitClassRequest.getUserId());
		if(orgStudent==null) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "学员不存在"+quitClassRequest.getUserId());
		}
		
		//获取报名退课的的后续状态
		List<Long> courseIds = Lists.newArrayList();
		courseIds.add(realCourseId);
		// Rows are loaded with the resolved parent course id and kept for the status sync and the
		// response.
		List<OrgSignupCourse> signupCourses = orgSignupCourseDao.getByCourseIdsAndStudentId(orgId, orgStudent.getUserId(),courseIds);
		// An absent purchase id becomes 0 for the refund record and the mode check;
		// changeQuitClassStatus still receives the raw request value.
		Long signupPurchaseId = quitClassRequest.getSignupPurchaseId()==null?0L:quitClassRequest.getSignupPurchaseId().longValue();
		
		//校验退款金额
		ApplyQuitClassDto refundableDto = null;
		if(signupPurchaseId>0){
			refundableDto = getSignupCourseByPurchase(orgId, signupPurchaseId, quitClassRequest.getCourseId());
		} else {
			refundableDto = getSignupCourseByStudent(orgId, quitClassRequest.getUserId(), quitClassRequest.getCourseId());
		}
		Double requestRefundMoney = quitClassRequest.getRefundMoney();
		Double canRefundMoney = refundableDto.getCanRefundMoney();
		// A null refundable amount sets no upper bound. Because of the 1,000,000 substitute in the
		// preview, orders with nothing refundable accept any amount up to that figure.
		if(requestRefundMoney==null || requestRefundMoney<0 || (canRefundMoney!=null && requestRefundMoney>canRefundMoney)) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "退款金额错误"+requestRefundMoney);
		}
		// Stores the refund in hundredths under the requested course id, before any status
		// changes.
		OrgSignupRefund orgSignupRefund = orgSignupRefundService.saveRefund(orgId,signupPurchaseId ,
				quitClassRequest.getCourseId(),orgStudent.getUserId(),
				new Double(quitClassRequest.getRefundMoney()*100.0).longValue(),quitClassRequest.getRefundType(),quitClassRequest.getCascadeId());
		//去除现有课程从课
		int quitType = changeQuitClassStatus(orgId, realCourseId, quitClassRequest.getCourseId(), orgStudent.getUserId(), quitClassRequest.getSignupPurchaseId(), signupCourses);
		
		// quitType tells buildSignupRefund whether only one order was quit or the whole course.
		return buildSignupRefund(signupCourses,orgCourse,quitType,quitClassRequest,orgSignupRefund.getCreateTime());
	}
	
	

	/**
	 * Reads back a quit. The first refund returned for the student, order and requested course
	 * supplies the type, amount and time. The amount is then spread over the preview's signup rows
	 * in order.
	 */
	@Override
	public OrgSignupRefundDto detailQuitClass(Long orgId, QuitClassRequest quitClassRequest) {
		//获取课程信息
		OrgCourse orgCourse =  orgCourseDao.getByCourseId(quitClassRequest.getCourseId());
		if(orgCourse !=null && orgCourse.getCourseType()==CourseTypeEnum.COURSE_TYPE_1v1.getCode() && orgCourse.getIsClass()==CourseTypeEnum.IS_CLASS_TRUE.getCode()) {
			orgCourse =  orgCourseDao.getByCourseId(orgCourse.getParentId());
		}
		if(orgCourse==null) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程不存在"+quitClassRequest.getCourseId());
		}
		
		//校验学员信息
		OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, quitClassRequest.getUserId());
		if(orgStudent==null) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "学员不存在"+quitClassRequest.getUserId());
		}
		
		List<OrgSignupRefund> signupRefunds = orgSignupRefundDao.getOrgSignupRefundByStudent(orgId, quitClassRequest.getSignupPurchaseId(), orgStudent.getUserId(), quitClassRequest.getCourseId());
		OrgSignupRefundDto signupRefundDto = new OrgSignupRefundDto();
		if(!signupRefunds.isEmpty()){
			OrgSignupRefund orgSignupRefund = signupRefunds.get(0);
			signupRefundDto.setRefundType(orgSignupRefund.getRefundType());
			signupRefundDto.setRefundTypeStr(SignupRefundType.getByCode(orgSignupRefund.getRefundType()).getName());
			signupRefundDto.setRefundMoney(orgSignupRefund.getRefundPrice().doubleValue()/100.0);
			signupRefundDto.setRefundTime(orgSignupRefund.getCreateTime());
		}
		ApplyQuitClassDto applyQuitClassDto = null;
		if(quitClassRequest.getSignupPurchaseId()!=null && quitClassRequest.getSignupPurchaseId()>0){
			applyQuitClassDto = getSignupCourseByPurchase(orgId, quitClassRequest.getSignupPurchaseId(), quitClassRequest.getCourseId());
		} else {
			applyQuitClassDto = getSignupCourseByStudent(orgId, quitClassRequest.getUserId(), quitClassRequest.getCourseId());
		}
		
		//get refund money
		List<RefundSignupCourseDto> refundSignupCourseDtos = applyQuitClassDto.getSignupCourseList();
		Double tempRefundMoney = signupRefundDto.getRefundMoney();
		// Each row takes up to its full paid amount (pay price plus student balance price) until
		// the remainder fits. The next row then takes that remainder and the loop stops, so later
		// rows keep no refund amount. A refund of 300 over rows paying 200 and 250 gives 200, then
		// 100.
		for(RefundSignupCourseDto refundSignupCourseDto:refundSignupCourseDtos) {
			if(tempRefundMoney>refundSignupCourseDto.getPayPrice()+refundSignupCourseDto.getStudentPayPrice()) {
				tempRefundMoney = tempRefundMoney-refundSignupCourseDto.getPayPrice()-refundSignupCourseDto.getStudentPayPrice();
				refundSignupCourseDto.setRefundMoney(refundSignupCourseDto.getPayPrice()+refundSignupCourseDto.getStudentPayPrice());
			} else {
				refundSignupCourseDto.setRefundMoney(tempRefundMoney);
				break;
			}
		}
		signupRefundDto.setSignupCourseList(refundSignupCourseDtos);
		return signupRefundDto;
	}
	
	/**
	 * Chooses the new signup status and applies it, returning the chosen status code. Without a
	 * purchase id the whole course is quit. With one, only that order is quit, unless
	 * getLeftQuitClassSignupCourse finds no rows left, in which case the whole course is quit too.
	 */
	private int changeQuitClassStatus(Long orgId,Long courseId,Long classId,Long userId, Long signPurchaseId,List<OrgSignupCourse> signupCourses){
		log.info("studentPayServie  changeQuitClassStatus = {},{},{},{},{}",
				new Object[] { orgId, courseId, userId, signPurchaseId, signupCourses });
		int defaultStatus = SignupCourseStatus.QUIT_PURCHASE.getCode();
		//判断所有的报名是否都退完了
		if(signPurchaseId==null || signPurchaseId.intValue() ==0){
			defaultStatus = SignupCourseStatus.QUIT_CLASS.getCode();
		} else {
			List<OrgSignupCourse> leftSignCourse = orgSignupCourseDao.getLeftQuitClassSignupCourse(orgId,courseId,userId, signPurchaseId);
			if(CollectionUtils.isEmpty(leftSignCourse)){
				defaultStatus = SignupCourseStatus.QUIT_CLASS.getCode();
			}
		}
		//退出整个课程
		if(defaultStatus ==SignupCourseStatus.QUIT_CLASS.getCode()){
			// Quitting the whole course first removes the student from the remaining lessons of
			// the student-course record found by the real course id. It then marks their enrolment
			// in the requested class id as withdrawn; the withdrawal runs even when no
			// student-course record is found.
			OrgStudentCourse orgStudentCourse = orgStudentCourseDao.getStudentCourseByRealCourseId(orgId, courseId, userId);
			if(orgStudentCourse!=null) {
				List<Long> leftLessonIds = orgClassLessonDao.getLeftLessonIds(orgId, orgStudentCourse.getCourseId());
				orgStudentLessonDao.delStudentFromLesson(orgId, leftLessonIds, userId);
			}
			orgStudentCourseDao.deleteOrgCourseStudent(orgId, classId, userId, StudentCourseStatus.WITHDRAW.getCode());
		}
		//同步报名状态
		if(CollectionUtils.isNotEmpty(signupCourses)){
			// With a purchase id, only rows of that order trigger the update. Without one, every
			// row triggers the same update for all of the student's orders on the course.
			for(OrgSignupCourse orgSignupCourse:signupCourses){
				if(signPurchaseId!=null && signPurchaseId>0){
					if(orgSignupCourse.getSignupPurchaseId().longValue()==signPurchaseId.longValue()){
						orgSignupCourseDao.updateStatusByPurchaseId(signPurchaseId, courseId, userId,defaultStatus);
					}
				}
				else{
					orgSignupCourseDao.updateStatusByPurchaseId(null, courseId, userId,defaultStatus);
				}
			}
		}
		return defaultStatus;
		
	}

	/**
	 * The refund fields echo the request, with the saved refund's time. Only when a single order
	 * was quit does it add a fresh preview of each other order still in class. That branch reads
	 * the request purchase id, which is present because QUIT_PURCHASE is chosen only with a
	 * nonzero id; the statuses checked are those read before the update.
	 */
	private OrgSignupRefundDto buildSignupRefund(List<OrgSignupCourse> signupCourses,OrgCourse orgCourse,Integer quitType,QuitClassRequest quitClassRequest,Date quitTime){
		OrgSignupRefundDto result = new OrgSignupRefundDto();
        result.setRefundType(quitClassRequest.getRefundType());
        result.setRefundTypeStr(SignupRefundType.getByCode(quitClassRequest.getRefundType()).getName());
        result.setRefundMoney(quitClassRequest.getRefundMoney());
        result.setRefundTime(quitTime);
        List<ApplyQuitClassDto> dtoList = Lists.newArrayList();
        if(quitType.intValue() ==SignupCourseStatus.QUIT_PURCHASE.getCode()){
        	for(OrgSignupCourse signupCourse:signupCourses) {
        		if(SignupCourseStatus.statusInClass(signupCourse.getStatus()) && signupCourse.getSignupPurchaseId().longValue()!=quitClassRequest.getSignupPurchaseId().longValue()) {
        			dtoList.add(getSignupCourseByPurchase(signupCourse.getOrgId(), signupCourse.getSignupPurchaseId(),signupCourse.getOrgCourseId()));
        		}
        	}
        }
        result.setOtherPurchase(dtoList);
        result.setSignupCourseList(buildSignupCourseList(signupCourses,orgCourse));
		return result;
	}
	
	/**
	 * Balance is converted from hundredths; name and mobile stay unset when the student is missing
	 * from the map.
	 */
	private StudentFinanceAccountDto buildStudentAccountDto(TxStudentFinanceAccount txStudentFinanceAccount,Map<Long, OrgStudent> studentMap){
		StudentFinanceAccountDto accountDto = new StudentFinanceAccountDto();
		accountDto.setStudentId(txStudentFinanceAccount.getStudentId());
		accountDto.setBanlance(txStudentFinanceAccount.getBalance().doubleValue()/100.0);
		OrgStudent orgStudent = studentMap.get(txStudentFinanceAccount.getStudentId().longValue());
		if (orgStudent != null) {
			accountDto.setStudentName(orgStudent.getName());
			accountDto.setStudentMobile(orgStudent.getStudentMobile());
		}
		return accountDto;
	}
	
	/**
	 * Converts the amount and the balance after the change from hundredths. It names the operator
	 * from the cascade map, falling back to a fixed label when the cascade id has no entry.
	 */
	private StudentFinanceRecordDto buildStudentRecordDto(TxStudentFinanceRecord txStudentFinanceRecord,Map<Long, String> cascadeMap){
		StudentFinanceRecordDto recordDto = new StudentFinanceRecordDto();
		recordDto.setCreateTime(txStudentFinanceRecord.getCreateTime());
		recordDto.setOpInfo(txStudentFinanceRecord.getOpInfo());
		recordDto.setOpTo(txStudentFinanceRecord.getOpTo());
		recordDto.setOpMoney(txStudentFinanceRecord.getOpMoney().doubleValue()/100.0);
		recordDto.setCurrentMoney(txStudentFinanceRecord.getCurrBalance().doubleValue()/100.0);
		recordDto.setOpTypeStr(StudentFiannceOpType.getByCode(txStudentFinanceRecord.getOpType()).getName());
		String cascadeName = cascadeMap.get(txStudentFinanceRecord.getCascadeId().longValue());
		recordDto.setCascadeName(cascadeName==null?"系统设置":cascadeName);
		return recordDto;
	}
	
	

	private List<RefundSignupCourseDto> buildSignupCourseList(final List<OrgSignupCourse> orgSignupCourseList,final OrgCourse orgCourse) {
		List<RefundSignupCourseDto> result = Lists.newArrayList();
		for (OrgSignupCourse orgSignupCourse : orgSignupCourseList) {
			result.add(buildOrgSignupCourseDto(orgSignupCourse, orgCourse));
		}
		return result;
	}
	
	/**
	 * Builds one signup row for the refund views, reading the order info for payment type and
	 * times.
	 */
	private RefundSignupCourseDto buildOrgSignupCourseDto(OrgSignupCourse orgSignupCourse,final OrgCourse orgCourse) {
		OrgSignupInfo orgSignupInfo = signupService.getByPurchaseId(orgSignupCourse.getOrgId(), orgSignupCourse.getSignupPurchaseId());
		RefundSignupCourseDto dto = new RefundSignupCourseDto();
		dto.setFreq(orgCourse.getFreq());
		dto.setCount(orgSignupCourse.getCount());
		dto.setChargeUnit(orgSignupCourse.getChargeUnit());
		// Charge type is copied only for units other than BY_OTHER.
		if(dto.getChargeUnit().intValue()!=ChargeUnit.BY_OTHER.getCode().intValue()){
			dto.setChargeType(orgCourse.getChargeType());
		}
		
		//计算优惠的百分比  应该再加上  优惠金额
		double preferential =  (((100-orgSignupCourse.getCourseDiscount().doubleValue())/100)*orgSignupCourse.getOriginPrice()*orgSignupCourse.getCount()+orgSignupCourse.getPreferential())/100;
		dto.setPreferential(preferential);
		dto.setPayPrice(orgSignupCourse.getPayPrice().doubleValue()/100.0);
		dto.setStudentPayPrice(orgSignupCourse.getStudentPayPrice().doubleValue()/100.0);
		dto.setLessonCount(orgSignupCourse.getLessonCount());
		dto.setStatus(orgSignupCourse.getStatus());
		
		//签约时间避免空指针
		if(orgSignupInfo ==null ) {
			dto.setPayType(PayType.CASH.getCode());
			dto.setPayTypeStr("现金支付");
			dto.setPayTime(orgSignupCourse.getCreateTime());
			dto.setSignupTime(null);
		} else {
			dto.setPayType(orgSignupInfo.getPayType());
			dto.setPayTypeStr(PayType.getByCode(orgSignupInfo.getPayType()));
			// Balance-paid rows get a combined label when part was also paid through the order's
			// pay type, and the balance label alone otherwise.
			if(orgSignupCourse.getStudentPayPrice()>0) {
				if(orgSignupCourse.getPayPrice()>0){
					dto.setPayTypeStr(dto.getPayTypeStr()+"+学生余额支付");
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
}
