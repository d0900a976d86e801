/*
 * Declares times-card operations: entering kexiao consumption, reading card detail and history,
 * and refunding. Every method except refundDetail takes a single request DTO.
 */
package com.ixtavan.tianxiao.biz.service;

import com.ixtavan.tianxiao.biz.dto.request.QuitClassRequest;
import com.ixtavan.tianxiao.biz.dto.request.TimesCardRequest;
import com.ixtavan.tianxiao.biz.dto.response.OrgSignupRefundDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.TimesCardRefundRequest;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TimesCardDto;

import java.util.List;

public interface TimesCardService {
    /**
     * 次卡消课录入
     * @param timesCardRequest
     * @return
     */
    OrgSingupInfoDto timesCardPurchase(TimesCardRequest timesCardRequest);

    /**
     * 次卡详情
     * @param timesCardRequest
     * @return
     */
    OrgSingupInfoDto detail(TimesCardRequest timesCardRequest);

    /**
     * 历史消课记录
     * @param timesCardRequest
     * @return
     */
    List<TimesCardDto> historyTimesCard(TimesCardRequest timesCardRequest);

    /**
     * 次卡退款
     * @param refundRequest
     */
    void refund(TimesCardRefundRequest refundRequest);

	/**
	 * Takes orgId and a QuitClassRequest separately, like StudentPayService.detailQuitClass, and
	 * returns the same refund DTO type.
	 */
	OrgSignupRefundDto refundDetail(Long orgId, QuitClassRequest quitRequest);
}
