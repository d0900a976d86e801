/*
 * Carries one classroom's id, name, size and selection flag, with Lombok generating accessors,
 * equals and hashCode from these fields.
 */
package com.ixtavan.tianxiao.sal.room.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class AppClassRoomDto {
    private Long roomId;
    private String roomName;
    private String initial;
    /**
     * Starts false until set.
     */
    private boolean chosen = false;
    private Integer roomSize;
}
