/*
 * Lombok-generated data holder for one classroom: ids, name, capacity, deletion and recycle state,
 * and the arranged minutes and count.
 */
package com.ixtavan.tianxiao.dal.solr.dto;

import java.util.Date;

import lombok.Data;

@Data
public class ClassRoomSolrDto {
   private Long roomId;
   private Long orgId;
   private String roomName;
   private Integer roomSize;
   private Integer delStatus;
   private Date createTime;
   private Integer recycleStatus;
   private Date recycleTime;
   private Integer arrangedMinutes;
   private Integer arrangedCount;
}
