/*
 * Builds a fan's profile view from a stored Fans row, copying each field one to one except the
 * avatar.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.fans;

import com.ixtavan.tianxiao.dal.wechat.po.Fans;

import java.util.Date;

import lombok.Data;

/**
 * A fan's profile.
 */
@Data
public class FansDetailDto {
    private String openId;
    private String nick;
    private String remark;
    private String headImgUrl;
    private Integer sex;
    private String country;
    private String province;
    private String city;
    private Integer subscribe;
    private Date subscribeTime;
    private Date lastCommunicationTime;

    /** Null for no fan. */
    public static FansDetailDto build(Fans fans) {
        // A null row gives null rather than an empty view, so callers must check the result.
        if (fans == null) {
            return null;
        }
        FansDetailDto dto = new FansDetailDto();
        dto.openId = fans.getOpenId();
        dto.nick = fans.getNick();
        dto.remark = fans.getRemark();
        // Prefers the Gsx avatar and falls back to headImgUrl when Gsx is null or empty; for
        // example, a row with only headImgUrl set yields headImgUrl.
        dto.headImgUrl = fans.getHeadImgUrlGsx() != null && !fans.getHeadImgUrlGsx().isEmpty()
                ? fans.getHeadImgUrlGsx() : fans.getHeadImgUrl();
        dto.sex = fans.getSex();
        dto.country = fans.getCountry();
        dto.province = fans.getProvince();
        dto.city = fans.getCity();
        dto.subscribe = fans.getSubscribe();
        dto.subscribeTime = fans.getSubscribeTime();
        dto.lastCommunicationTime = fans.getLastCommunicationTime();
        return dto;
    }
}
