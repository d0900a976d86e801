/*
 * Lombok's @Data supplies the accessors, equals and toString of this flat lesson view, which
 * callers fill field by field; no field here is computed from another.
 */
package com.ixtavan.tianxiao.sal.vzhibo.vo;

import com.ixtavan.tianxiao.sal.vzhibo.constant.InviteCardStatus;

import java.util.List;

import lombok.Data;

/** A lesson with its org, teacher, room, links, share data, invite card status and latest viewers. */
@Data
public class LessonDetailVO {

    private Long id;

    private Integer orgNumber;

    private Integer roomId;

    private String name;

    private String avatar;

    private String description;

    private String password;

    private Integer hidden;

    private Integer status;

    private Long startTime;

    private String orgName;

    private String orgAvatar;

    private String teacherName;

    private String teacherAvatar;

    private String roomName;

    private String roomAvatar;

    private String liveUrl;

    private String roomUrl;

    private ShareDataVO shareData;

    /**
     * Both card fields start from the same InviteCardStatus constant, so a new instance reports
     * VALIDATE in code and text; setting one leaves the other unchanged.
     */
    private Integer cardStatus = InviteCardStatus.VALIDATE.getCode();

    private String cardStatusStr = InviteCardStatus.VALIDATE.getDesc();

    /**
     * Being a primitive, it reads 0 when never set, while audienceList stays null.
     */
    private long audienceNum;

    private List<AudienceDto> audienceList;
}
