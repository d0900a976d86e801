/*
 * Declares an org's signup-order operations. These cover listing and viewing orders, getting
 * payment trade numbers, creating signups, marking cash payment, deleting, checking payment
 * success, and sending pay-link or receipt SMS.
 */
package com.ixtavan.tianxiao.biz.signup.service;

import com.ixtavan.tianxiao.biz.signup.dto.OrgSingupInfoDto;
import com.ixtavan.tianxiao.biz.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.biz.signup.dto.request.SingupListRequestDto;
import com.ixtavan.tianxiao.exception.BussinessException;

import java.util.Collection;
import java.util.List;

import org.apache.http.Header;

public interface SignupService {

    /**
     * The request carries the filter and the page, and orgId is required.
     */
    List<OrgSingupInfoDto> getSignupList(SingupListRequestDto requestDto);

    /**
     * Declares plain Exception, which is broader than the BussinessException every other method
     * here declares.
     */
    OrgSingupInfoDto getSignupCourseInfo(Collection<Header> headers, Long signupPurchaseId, Long orgId) throws Exception;

    /**
     * totalFee is a binary double, so decimal amounts such as 0.1 are not held exactly.
     */
    OrgSingupInfoDto generarateTradeNo(Collection<Header> headers, double totalFee, Long orgId) throws BussinessException;

    OrgSingupInfoDto signUp(FillCourseInfoRequestDto requestDto) throws BussinessException;

    OrgSingupInfoDto payByCash(Long signupPurchaseId, Long orgId) throws BussinessException;

    void delSignupInfo(Long signupPurchaseId, Long orgId) throws BussinessException;

    /**
     * Every method that takes both a purchase id and an orgId receives them together, so an order
     * can be checked against the caller's org.
     */
    boolean isPurchaseSucce(Long signupPurchaseId, Long orgId) throws BussinessException;

    boolean sendOnlinePaySms(Long signupPurchaseId, Long orgId, String mobile) throws BussinessException;

    boolean sendSignUpSms(Long signupPurchaseId, Long orgId, String mobile) throws BussinessException;
}
