/*
 * Enumerates payment types keyed by unique codes, with a code-to-constant map built at class load.
 * getPayTypeByTypeStr parses a pure number or a "code:amount" string into a constant, falling back
 * to ONLINE_PAYMENT. The getNameByPayType and getCodeByPayType methods fold every type into three
 * groups: POS card (0), cash (4) or online (51). getByCode and isNoFeePay build on the int
 * grouping.
 */
package com.ixtavan.tianxiao.constants.signup;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum PayType {
	PAY_POS_CARD(0, "POS支付"),
	BALANCE(1, "余额"),
	
	ALIPAY_POS(2, "支付宝"),
	CASH(4, "现金支付"),
	PAY_OB(3, "网银"),
	PAY_WEI_XIN1(5, "微信"),
	PAY_WEI_XIN2(50, "微信"),
	PAY_CFT(6, "财付通"),
	PAY_KQ_KJ(7, "快钱快捷支付"),
	PAY_YL(8, "银联支付"),
	PAY_YHQ(9, "优惠券"),
	PAY_ELSE(10, "其他金额"),
	PAY_KJ(11, "快捷支付"),
	PAY_KQ(12, "快钱"),
	TOTAL_BALANCE(21, "余额全量支付"),//(余额支付总额等于应付金额)
	TOTAL_FAV_CODE(22, "全量优惠码支付"), //（优惠码支付金额等于应付金额）
	MIX_BALANCE_FAV(23, "混合余额 +优惠码支付"),//（余额支付 +优惠码支付等于应付金额）
	PAY_KQ_OB(24, "快钱网银支付"),
	BAIDU_PAY(25, "BAIDU_PAY"),
	PAY_BDZD(26, "百度直达号支付"),
	PAY_POS_YINLIAN_CARD(27, "银联POS支付"),
	PAY_POS_KUAIQIAN_CARD(28, "快钱POS支付"),
	WX_POS(30, "微信扫码支付"),
	APPSTORE_PAY(32, "苹果支付"),
	STUDYCOIN_PAY(33, "苹果渠道学币支付"),
	WX_JS_TX(34, "微信扫码支付"),
	WX_POS_TX(35, "微信扫码支付"),
	LKL_POS(40, "拉卡拉POS机支付"),
	ONLINE_PAYMENT(51, "在线支付"),
    TX_STUDENT_PAY(84,"学生余额"),//天校的收入流水 (学生用余额支付)
	TX_NO_PAY(85,"/")
	;

	
	private int code;
	private String note;

	
	/**
	 * Every code is distinct, so the map holds exactly one entry per constant.
	 */
	private static Map<Integer, PayType> map = Maps.newHashMap();
	static {
		for (PayType payType : PayType.values()) {
			map.put(payType.code, payType);
		}
	}

	private PayType(int code, String note) {
		this.code = code;
		this.note = note;
	}
	/**
	 * Returns a new list, so changing it leaves the map untouched; its order follows HashMap
	 * iteration, not declaration order.
	 */
	public static List<Integer> getAllCode() {
	    return new ArrayList<Integer>(map.keySet());
	}

	public int getCode() {
		return code;
	}

	public String getNote() {
		return note;
	}
	
	public static PayType getPayTypeByCode(Integer code) {

		return map.get(code);
	}

    /**
     * payTypeStr 为纯数字编码，或 "编码:金额" 形式（多段以 "_" 分隔，只取第一段）；
     * 其中编码 4 按微信(50)处理，无法识别时返回在线支付
     * */
	public static PayType getPayTypeByTypeStr(String payTypeStr) {
	    if (StringUtils.isBlank(payTypeStr)) {
	        return ONLINE_PAYMENT; 
	    }
	    try {
	        // Pure number path, e.g. "27" gives PAY_POS_YINLIAN_CARD and "99" gives
	        // ONLINE_PAYMENT. Note that "4" here gives CASH, unlike the "4:..." form below.
	        int tempPayType = Integer.parseInt(payTypeStr);        
	        PayType payType = PayType.getPayTypeByCode(tempPayType);
            return payType != null ? payType : ONLINE_PAYMENT;
	    }catch (Exception e) {
            // Reached for non-numeric text. For example, "28:0.01_5:3" keeps "28:0.01", splits it
            // into ["28","0.01"] and resolves 28 to PAY_POS_KUAIQIAN_CARD.
            String[] payTypes = payTypeStr.split("_");
            
            String[] payTypeDetailStr = payTypes[0].split(":");
            // Text without exactly one colon in the first segment, such as "abc" or "1:2:3", falls
            // back to online payment.
            if (payTypeDetailStr.length!=2) {
                return ONLINE_PAYMENT; 
            }
            // This parse is outside any try, so a non-numeric code part such as "x:1" throws
            // NumberFormatException to the caller.
            Integer typeValue = Integer.parseInt(payTypeDetailStr[0]);
            if (typeValue == 4) {
                return PAY_WEI_XIN2; 
            }
            PayType payType = PayType.getPayTypeByCode(typeValue);
            return payType == null ? ONLINE_PAYMENT : payType;
        
        }
	}

    /**
     * 银联POS和快钱POS按POS支付处理，POS支付和现金支付保持不变，其余按在线支付处理
     *
     * */
    public static String getNameByPayType(String payTypeStr) {
        // For example, "28:0.01" resolves to PAY_POS_KUAIQIAN_CARD, which returns the note of
        // PAY_POS_CARD.
        PayType result = PayType.getPayTypeByTypeStr(payTypeStr);
        if (result == PAY_POS_YINLIAN_CARD || result == PAY_POS_KUAIQIAN_CARD) {
            return PAY_POS_CARD.getNote();
        }else if (result == PAY_POS_CARD || result == CASH) {
            return result.getNote();
        }
        return ONLINE_PAYMENT.getNote();
    }
    /**
     * 银联POS和快钱POS按POS支付处理，POS支付和现金支付保持不变，其余按在线支付处理
     * */
    public static int getCodeByPayType(String payTypeStr) {
        PayType result = PayType.getPayTypeByTypeStr(payTypeStr);
        if (result == PAY_POS_YINLIAN_CARD || result == PAY_POS_KUAIQIAN_CARD) {
            return PAY_POS_CARD.getCode();
        }else if (result == PAY_POS_CARD || result == CASH) {
            return result.getCode();
        }
        return ONLINE_PAYMENT.getCode();
    }
    /**
     * 银联POS和快钱POS按POS支付处理，TX_NO_PAY按现金支付处理，POS支付和现金支付保持不变，其余按在线支付处理
     * */
    public static int getCodeByPayType(int payTypeCode) {
        // An unknown code yields null, which matches no branch and ends up as online (51).
        PayType result = PayType.getPayTypeByCode(payTypeCode);

        if (result == PAY_POS_YINLIAN_CARD || result == PAY_POS_KUAIQIAN_CARD) {
            return PAY_POS_CARD.getCode();
        }else if(result == TX_NO_PAY){
            return CASH.getCode();
        }else if (result == PAY_POS_CARD || result == CASH || result == TX_NO_PAY) {
            return result.getCode();
        }
        return ONLINE_PAYMENT.getCode();
    }

    public static String getByCode(int code) {
        // The grouped code is always 0, 4 or 51, all present in the map, so the lookup below never
        // returns null. For example, 85 becomes 4, which gives CASH's note.
        int payCode = getCodeByPayType(code);
        return PayType.getPayTypeByCode(payCode).getNote();
    }

    /**
     * Whether a payment bears no handling fee: POS and cash payments (as getCodeByPayType groups them) and no
     * pay type at all; every online payment bears one.
     */
    public static boolean isNoFeePay(Integer payTypeCode) {
        // For example, 27 groups to 0 and gives true, while 5 groups to 51 and gives false.
        return payTypeCode == null || getCodeByPayType(payTypeCode.intValue()) != ONLINE_PAYMENT.getCode();
    }
    
    public static void main(String[] args) {
        // Prints 0, because code 28 groups with POS card payments.
        System.out.println(getCodeByPayType("28:0.01"));
    }




}
