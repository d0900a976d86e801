/*
 * Holds the input for saving a backlog item: its id, type, linked student, content, deadline and
 * remind type, plus participants, backlog type and creator cascade id. Lombok generates the
 * accessors.
 */
package com.ixtavan.tianxiao.sal.organization.todo.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class SaveBacklogDto extends BaseDto {

    private static final long serialVersionUID = -9038933695080096981L;

    /**
     * 代办id
     */
    private Long backlogId;

    private Integer type;

    /**
     * 代办关联人
     */
    private Long studentId;

    /**
     * 内容
     */
    private String content;
    /**
     * 最晚时间
     */
    private Long endTime;

    /**
     * 提示时的方式
     */
    private Integer remindType;

    /**
     * Participants arrive as one string, unlike the list of account objects in BacklogDto.
     */
    private String participants;


    private Integer backlogType;
    private Long creatorCascadeId;
}
