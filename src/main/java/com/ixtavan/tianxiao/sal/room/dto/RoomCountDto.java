/*
 * Holds two recycle-bin classroom counts, with Lombok generating the accessors.
 */
package com.ixtavan.tianxiao.sal.room.dto;

import lombok.Data;

@Data
public class RoomCountDto {
    //回收站中班级教室总记录数
    private Integer allDeletedCount;
    //回收站中班级上课使用的教室总记录数
    private Integer classRecordCount;

}
