/*
 * Translates between the app's coarse payment categories and the finer PayType codes. Each
 * category owns a fixed list of PayType codes: getPayTypeCodes expands a category into its list,
 * toAppPayTypeCode collapses a PayType code back to a category code, and getByCode resolves a
 * category code to its constant. Values that match nothing fall back to UNKOWN or ALL, depending
 * on the method.
 */
package com.ixtavan.tianxiao.biz.signup.constants;

import com.ixtavan.tianxiao.constants.signup.PayType;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public enum AppPayType {
	UNKOWN(-1), // 未知类型
	ALL(0), // 所有类型
	ALIPAY(1), // 支付宝
	WEIXIN(2), // 微信
	POS(3), // 刷卡
	YINLIAN(4); // 银联

	private AppPayType(Integer code) {
		this.code = code;
	}

	private Integer code;

	public Integer getCode() {
		return code;
	}

	/**
	 * Checks each known code in turn; any other value, including -1 and null, yields UNKOWN.
	 */
	public static AppPayType getByCode(Integer code) {
		if (code == ALL.getCode()) {
			return ALL;
		}
		if (code == ALIPAY.getCode()) {
			return ALIPAY;
		}
		if (code == WEIXIN.getCode()) {
			return WEIXIN;
		}
		if (code == POS.getCode()) {
			return POS;
		}
		if (code == YINLIAN.getCode()) {
			return YINLIAN;
		}
		return UNKOWN;
	}

	/**
	 * The full list is the union of the four category lists plus CASH and ONLINE_PAYMENT, which
	 * belong to no narrower category.
	 */
	private static final List<Integer> PAY_TYPE_CODE_ALL = 			 // 所有
			Lists.newArrayList(
			PayType.ALIPAY_POS.getCode(),                            // 刷卡支付-备用支付宝
			PayType.PAY_POS_YINLIAN_CARD.getCode(),                  // 刷卡支付-备用银联
			PayType.CASH.getCode(),                                  // 线下支付-现金
			PayType.WX_POS.getCode(),                                // 刷卡支付-备用微信
			PayType.PAY_POS_KUAIQIAN_CARD.getCode(),                 // 刷卡支付-快钱
			PayType.ONLINE_PAYMENT.getCode(),                        // 在线支付-网银转账
			PayType.PAY_POS_CARD.getCode() );                        // 刷卡支付-刷卡 
	private static final List<Integer> PAY_TYPE_CODE_ALIPAY = 		 // 支付宝
			Lists.newArrayList(
			PayType.ALIPAY_POS.getCode());                           // 刷卡支付-备用支付宝
	private static final List<Integer> PAY_TYPE_CODE_WEIXIN = 		 // 微信
			Lists.newArrayList(
			PayType.WX_POS.getCode());                               // 刷卡支付-备用微信
	/**
	 * PAY_POS_YINLIAN_CARD is also in the YINLIAN list, so these two categories overlap.
	 */
	private static final List<Integer> PAY_TYPE_CODE_POS = 			 // 刷卡
			Lists.newArrayList(
			PayType.PAY_POS_KUAIQIAN_CARD.getCode(),                 // 刷卡支付-快钱
			PayType.PAY_POS_YINLIAN_CARD.getCode(),                  // 刷卡支付-备用银联
			PayType.PAY_POS_CARD.getCode() );                        // 刷卡支付-刷卡
	private static final List<Integer> PAY_TYPE_CODE_YINLIAN = 		 // 银联
			Lists.newArrayList(
			PayType.PAY_POS_YINLIAN_CARD.getCode());                 // 刷卡支付-备用银联
			
	/**
	 * ALL and UNKOWN both reach the else branch, so both expand to the full list of seven codes.
	 */
	public Collection<Integer> getPayTypeCodes() {
		if (code == ALIPAY.getCode()) {
			return PAY_TYPE_CODE_ALIPAY;
		} else if (code == WEIXIN.getCode()) {
			return PAY_TYPE_CODE_WEIXIN;
		} else if (code == POS.getCode()) {
			return PAY_TYPE_CODE_POS;
		} else if (code == YINLIAN.getCode()) {
			return PAY_TYPE_CODE_YINLIAN;
		} else {
			return PAY_TYPE_CODE_ALL;
		}
	}
	
	/**
	 * Lists are checked in a fixed order and the first match wins, so PAY_POS_YINLIAN_CARD hits
	 * the POS list before the YINLIAN list and returns 3. Codes found in no category list, such as
	 * CASH, return 0 (ALL) rather than -1.
	 */
	public static Integer toAppPayTypeCode(Integer payType) {
		if (PAY_TYPE_CODE_ALIPAY.contains(payType)) {
			return ALIPAY.getCode();
		} else if (PAY_TYPE_CODE_WEIXIN.contains(payType)) {
			return WEIXIN.getCode();
		} else if (PAY_TYPE_CODE_POS.contains(payType)) {
			return POS.getCode();
		} else if (PAY_TYPE_CODE_YINLIAN.contains(payType)) {
			return YINLIAN.getCode();
		} else {
			return ALL.getCode();
		}
	}
}
