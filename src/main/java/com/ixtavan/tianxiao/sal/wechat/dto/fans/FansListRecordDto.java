/*
 * Turns stored Fans rows into list entries, copying fields and choosing the avatar as
 * FansDetailDto.build does, without the location fields.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.fans;

import com.ixtavan.tianxiao.dal.wechat.po.Fans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A fan in the org's fans list, with the consult user the fan is (consultUserId, userRole MsgUserRole; -1 none).
 */
@Data
public class FansListRecordDto {
    private String openId;
    private String nick;
    private String remark;
    private String headImgUrl;
    private Integer sex;
    private Integer subscribe;
    private Date subscribeTime;
    private Date lastCommunicationTime;
    /**
     * buildList leaves consultUserId and userRole null, so the caller sets them after the list is
     * built.
     */
    private Long consultUserId;
    private Integer userRole;

    /**
     * Returns a new list every time: empty for a null or empty input, otherwise one entry per row
     * in input order.
     */
    public static List<FansListRecordDto> buildList(List<Fans> fansList) {
        List<FansListRecordDto> list = new ArrayList<>();
        if (fansList != null) {
            for (Fans fans : fansList) {
                FansListRecordDto dto = new FansListRecordDto();
                dto.openId = fans.getOpenId();
                dto.nick = fans.getNick();
                dto.remark = fans.getRemark();
                dto.headImgUrl = fans.getHeadImgUrlGsx() != null && !fans.getHeadImgUrlGsx().isEmpty()
                        ? fans.getHeadImgUrlGsx() : fans.getHeadImgUrl();
                dto.sex = fans.getSex();
                dto.subscribe = fans.getSubscribe();
                dto.subscribeTime = fans.getSubscribeTime();
                dto.lastCommunicationTime = fans.getLastCommunicationTime();
                list.add(dto);
            }
        }
        return list;
    }
}
