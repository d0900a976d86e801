/*
 * Lists the WeChat binding states of an account, each pairing an int status code from 0 to 5 with
 * a Chinese description in public fields.
 */
package com.ixtavan.tianxiao.dal.wechat.constant;

public enum  WechatStatusEnum {
    MASTER_BIND(0,"主账号已绑定"),MASTER_UN_BIND(1,"主账号未绑定"),UNIFIED_ACCOUNT_WITH_MASTER(2,"已共用总校公众号"),UNIFIED_ACCOUNT_WITH_MASTER_UN_BIND(3,"已共用总校公众号 未绑定"),INDEPENDENT(4,"独立公众号"),INDEPENDENT_UN_BIND(5,"独立公众号 未绑定");

    public Integer status;
    public String desc;

    private WechatStatusEnum(Integer status,String desc) {
        this.status = status;
        this.desc = desc;
    }
}
