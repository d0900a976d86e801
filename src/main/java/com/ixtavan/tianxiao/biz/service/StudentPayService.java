/*
 * Declares operations for student money on one org: paying a signup purchase from a student's
 * balance, reading that balance, cancelling signups, paging accounts and records, and quitting
 * classes one at a time or for a whole class.
 */
package com.ixtavan.tianxiao.biz.service;

import com.ixtavan.tianxiao.biz.dto.request.QuitClassRequest;
import com.ixtavan.tianxiao.biz.dto.response.ApplyQuitClassDto;
import com.ixtavan.tianxiao.biz.dto.response.OrgSignupRefundDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentFinanceAccountDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentFinanceRecordDto;
import com.ixtavan.tianxiao.biz.dto.response.StudentSignupFinanceDto;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

/**
 * Student balance payments, signup cancellation and class quitting, each taking the org first.
 * Method names keep their spelling as they stand, so renaming one breaks every implementation and
 * caller.
 */
public interface StudentPayService {

	/**
	 * This method and getStudentFiannce throw the checked BussinessException, so callers must
	 * catch or declare it; the other methods declare no checked exception.
	 */
	OrgSignupInfo payByStudentFiannce(Long orgId, Integer cascadeId, Long signupPurchaseId, Integer opType, Double amount)
			throws BussinessException;

	StudentSignupFinanceDto getStudentFiannce(Long orgId, Long signupPurchaseId) throws BussinessException;

	void cancelSignupInfo(Long orgId, Integer cascadeId, Long signupInfoId);

	List<StudentFinanceAccountDto> getStudentAccoutByOrgId(Long orgId, String keyword, PageDto pageDto);

	List<StudentFinanceRecordDto> getStudentRecordByStudentId(Long orgId, Long studentId, PageDto pageDto);
	
	ApplyQuitClassDto getSignupCourseByPurchase(Long orgId,Long purchaseId,Long courseId);
	
	ApplyQuitClassDto getSignupCourseByStudent(Long orgId, Long userId, Long courseId);

	OrgSignupRefundDto confirmQuitClass(Long orgId, QuitClassRequest quitRequest);

	/**
	 * Returns only a boolean rather than a refund DTO. Unlike its neighbours, it takes the org as
	 * orgNumber instead of orgId.
	 */
	boolean batchQuitClassByClassId(Long orgNumber, Long classId, Integer type);
	
	/**
	 * Takes the same arguments and returns the same type as confirmQuitClass.
	 */
	OrgSignupRefundDto detailQuitClass(Long orgId, QuitClassRequest quitRequest);

}
