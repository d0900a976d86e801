package com.ixtavan.tianxiao.biz.service;

import com.ixtavan.tianxiao.biz.dto.request.TransferClassDetailRequest;
import com.ixtavan.tianxiao.biz.dto.response.TransferClassDetailResponse;
import com.ixtavan.tianxiao.biz.dto.response.TransferClassResponse;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferClassRequest;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferClassListDto;

import java.util.List;
import java.util.Map;

/**
 * check returns an untyped Map<String, Object>, so the implementation and its callers must agree
 * on key names and value types without compiler help.
 */
public interface TransferClassService {

	/**
	 * 转入课程, 检测转入课程报名, 并创建转入课程
	 * 
	 * @param transfer
	 * @return
	 */
	TransferClassResponse signup(TransferClassRequest transfer);

	/**
	 * 转入课程退款
	 * 
	 * @param orgId
	 * @param inSignupPurchaseId
	 * @param refundType
	 */
	void refund(Long orgId, Long inSignupPurchaseId, Integer refundType);

	/**
	 * 转入学员班级接口
	 * 
	 * @param orgId
	 * @param signupId
	 * @param classId
	 * @return
	 */
	List<TransferClassListDto> list(Long orgId, Long signupId, Long classId);


	/**
	 * 转入课程详情
	 * @param orgId
	 * @param detailRequest
	 * @return
	 */
	TransferClassDetailResponse detail(Long orgId, TransferClassDetailRequest detailRequest);


	/**
	 * 检测转入转出流程
	 * @param orgId
	 * @param classId
	 * @param studentId
	 * @return
	 */
	Map<String, Object> check(Long orgId, Long classId, Long studentId);
}
