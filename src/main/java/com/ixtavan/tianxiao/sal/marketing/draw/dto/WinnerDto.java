/*
 * Turns a stored Winner row into the shape sent to callers, copying each field and turning its two
 * Dates into epoch milliseconds.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;

import lombok.Data;

/**
 * A winner of a draw with the contact details checked in; times as epoch milliseconds.
 */
@Data
public class WinnerDto {
    private Long drawId;
    private Long activityId;
    private Integer grade;
    private String prizeName;
    private String wechatOpenId;
    private String nickName;
    private String name;
    private String mobile;
    private String address;
    private String userInfo;
    private Long checkInTime;
    private Long createTime;

    /**
     * Expects a non-null winner. A null check-in or create time stays null rather than becoming 0,
     * so a winner who has not checked in shows no check-in time at all.
     */
    public static WinnerDto getInstance(Winner winner) {
        WinnerDto dto = new WinnerDto();
        dto.setDrawId(winner.getDrawId());
        dto.setActivityId(winner.getActivityId());
        dto.setGrade(winner.getGrade());
        dto.setPrizeName(winner.getPrizeName());
        dto.setWechatOpenId(winner.getWechatOpenId());
        dto.setNickName(winner.getNickName());
        dto.setName(winner.getName());
        dto.setMobile(winner.getMobile());
        dto.setAddress(winner.getAddress());
        dto.setUserInfo(winner.getUserInfo());
        dto.setCheckInTime(winner.getCheckInTime() == null ? null : winner.getCheckInTime().getTime());
        dto.setCreateTime(winner.getCreateTime() == null ? null : winner.getCreateTime().getTime());
        return dto;
    }
}
