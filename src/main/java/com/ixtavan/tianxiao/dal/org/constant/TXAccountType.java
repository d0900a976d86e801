package com.ixtavan.tianxiao.dal.org.constant;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Version (vip level) of a tianxiao account (tx_account.vip_level); codes 1-5 as in
 * {@link com.ixtavan.tianxiao.dal.pcAuthority.constant.VipLevelType}.
 */
public enum TXAccountType {
    ZHUANYE(1, "专业版"),
    QIYE(2, "企业版"),
    QIJIAN(3, "旗舰版"),
    DINGZHI(4, "定制版"),
    DAZHONG(5, "大众版"),
    @Deprecated
    BAIJIN(6, "白金版"),
    @Deprecated
    BAIJIN_UPDATE(7, "白金升级版");

    private final Integer code;
    private final String label;

    TXAccountType(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /** The type with this code, or null. */
    public static TXAccountType getTXAccountTypeByCode(Integer code) {
        if (code != null) {
            for (TXAccountType type : values()) {
                if (type.code.intValue() == code.intValue()) {
                    return type;
                }
            }
        }
        return null;
    }

    /** Codes of the versions counted in the yunying statistics: every version. */
    public static Set<Integer> getYunyingSet() {
        Set<Integer> codes = new LinkedHashSet<>();
        for (TXAccountType type : values()) {
            codes.add(type.code);
        }
        return codes;
    }
}
