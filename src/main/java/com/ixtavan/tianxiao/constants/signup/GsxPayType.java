/*
 * Defines each payment channel as a fixed triple: a numeric code, a lowercase type key and a
 * Chinese description, all read through getters. There is no lookup by code or by key here, so
 * callers compare against getCode() or getType() of a known constant.
 */
package com.ixtavan.tianxiao.constants.signup;

public enum GsxPayType {
    //余额支付
    BALANCE_PAY(1, "balancepay", "余额支付"),
    //微信app支付
    WEIXIN_APP_PAY(2, "weixinapppay", "微信app支付"),
    //微信js支付
    WEIXIN_JS_PAY(3, "weixinjspay", "微信app支付"),
    //微信二维码支付
    WEIXIN_QR_PAY(4, "weixinqrpay", "微信二维码支付"),
    //支付宝app支付
    ALI_APP_PAY(5, "aliapppay", "支付宝app支付"),
    //支付宝pc支付
    ALI_PC_PAY(6, "alipcpay", "支付宝PC支付"),
    //支付宝M站支付
    ALI_M_PAY(7, "alimpay", "支付宝M站支付"),
    //支付宝二维码支付
    ALI_QR_PAY(8, "aliqrpay","支付宝二维码支付"),
    //快钱POS支付
    BILL_POS_PAY(10, "billpospay", "快银POS支付"),
    //银行卡快捷支付
    BANK_PAY(11, "bankpay", "银行卡快捷支付"),
    //花呗支付
    HUA_BEI_PAY(12, "huabeipay", "花呗支付");
    
    /**
     * Codes are distinct across the constants; code 9 is not assigned to any of them.
     */
    private int code;
    private String type;
    private String desc;
    
    private GsxPayType(int code, String type, String desc) {
        this.code = code;
        this.type = type;
        this.desc = desc;
    }
    
    public int getCode() {
        return code;
    }
    
    public String getType() {
        return type;
    }
    
    public String getDesc() {
        return desc;
    }
}
