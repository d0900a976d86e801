/*
 * Describes one backlog item for display: its content, deadline, completion flags, linked student,
 * creator, participants and allowed operations. Lombok generates the accessors, but the status
 * getter is written by hand so that status is derived from the deadline.
 */
package com.ixtavan.tianxiao.sal.organization.todo.dto;

import com.ixtavan.tianxiao.dal.todo.constant.BacklogStatus;
import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.List;

import lombok.Data;

@Data
public class BacklogDto extends BaseDto {

    private static final long serialVersionUID = 2556753917804894365L;

    private Long backlogId;

    /**
     * 内容
     */
    private String content;
    /**
     * 最晚时间
     */
    private Long endTime;

    /**
     * 处理时的提醒方式
     */
    private int remindType;

    /**
     * 是否系统创建的代办
     */
    private int isSys;

    /**
     * 代办是否已完成
     */
    private int finish;

    private String finishString;

    /**
     * 关联人
     */
    private RelatedStudent relatedStudent;

    private Integer cascadeId;

    private Integer backlogType;

    /**
     * 代办状态，由结束时间计算
     */
    private Integer status;

    /**
     * 代办创建人
     */
    private BacklogAccountDto creator;

    private List<BacklogAccountDto> participants;

    /**
     * 是否是当前用户创建的
     */
    private Integer isCreator;

    /**
     * 代办操作
     */
    private List<String> operations;

    /**
     * The status field is never read. Each call compares endTime, in epoch milliseconds, with the
     * current time, so the result can change between calls. A null endTime gives UNKNOWN. A
     * deadline one millisecond after now gives UNEXPIRED. A deadline equal to now gives EXPIRED,
     * because the comparison is strict.
     */
    public Integer getStatus() {
        if (endTime == null) {
            return BacklogStatus.UNKNOWN.getValue();
        }

        if (endTime > DateUtil.getCurrentDate().getTime()) {
            return BacklogStatus.UNEXPIRED.getValue();
        }

        return BacklogStatus.EXPIRED.getValue();
    }

}
