package com.ixtavan.tianxiao.sal.wechat.dto.unifiedWechatAccount;

import lombok.Data;

/**
 * The official account state of a campus (dal.wechat.constant.WechatStatusEnum): account name, state, QR code
 * image and account type ("认证 服务号").
 */
@Data
public class CampusWechatInfoDto {

    /** The state shown when a campus's state is not known. */
    public static final CampusWechatInfoDto UN_KNOW_INFO = new CampusWechatInfoDto();

    private String wechatName = "";
    private Integer wechatStatus;
    private String wechatStatusStr = "";
    private String wechatUr = "";
    private String orgWehatType = "";
}
