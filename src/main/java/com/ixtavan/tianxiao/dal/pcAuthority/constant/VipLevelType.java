/*
 * Pairs each VIP level with a fixed integer code and a display label; the label for a code is
 * found by a linear scan over all constants.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.constant;

public enum VipLevelType {
    ZHUAN_YE(1,"专业版"),
    QI_YE(2,"企业版"),
    QI_JIAN(3,"旗舰版"),
    DING_ZHI(4,"定制版"),
    DA_ZHONG(5,"大众版");

    private Integer code;
    private String levelStr;

    private VipLevelType(int code, String levelStr) {
        this.code=code;
        this.levelStr=levelStr;
    }

    public int getCode() {
        return code;
    }

    public String getLevelStr() {
        return levelStr;
    }

    /**
     * Works from any constant, since it ignores the receiver; returns null for an unmatched code
     * such as 0 or 6.
     */
    public String getLevelStrFromCode(int code){
        for(VipLevelType vlt:VipLevelType.values()){
            if(code==vlt.getCode()){
                return vlt.getLevelStr();
            }
        }
        return null;
    }
}
