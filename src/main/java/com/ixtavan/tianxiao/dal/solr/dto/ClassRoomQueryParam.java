package com.ixtavan.tianxiao.dal.solr.dto;

import lombok.Data;

/**
 * The classroom list's filters: the org, the recycle status, a part of the room name, and the order code
 * (1/2 created newest/oldest first, 3/4 most/least arranged minutes, 5/6 recycled newest/oldest first).
 */
@Data
public class ClassRoomQueryParam {
    private Long orgId;
    private Integer recycleStatus;
    private String roomName;
    private Integer order;
}
