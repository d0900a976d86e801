package com.ixtavan.tianxiao.sal.marketing.commons.dtos;

import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.sal.marketing.draw.enums.DrawStatusEnum;

import java.util.Date;

import org.springframework.beans.BeanUtils;

import lombok.Data;

/**
 * One activity of any kind (draw, vote, referral, common) in the merged activity list.
 * activityState is its time state (DrawStatusEnum codes: 1 not started, 2 running, 3 ended).
 */
@Data
public class TxActivityMergeDto {
    private Long id;
    private Long activityId;
    private Long orgId;
    private String title;
    private Integer templateId;
    private Integer templateTypeId;
    private Date startTime;
    private Date endTime;
    private Integer status;
    private Integer delStatus;
    private Integer accessCount;
    private Date createTime;
    private Date updateTime;
    private Integer activityState;

    /** Copies the row; the state is the filtered one when the list was filtered by state, else from the times. */
    public static TxActivityMergeDto buildInstanceByTxAcitivityConf(TxActivityCommon conf, Integer state) {
        TxActivityMergeDto dto = new TxActivityMergeDto();
        BeanUtils.copyProperties(conf, dto);
        if (state != null) {
            dto.setActivityState(state);
        } else if (conf.getStartTime() != null && conf.getEndTime() != null) {
            Date now = new Date();
            if (now.before(conf.getStartTime())) {
                dto.setActivityState(DrawStatusEnum.NOT_START.code);
            } else if (now.after(conf.getEndTime())) {
                dto.setActivityState(DrawStatusEnum.IS_END.code);
            } else {
                dto.setActivityState(DrawStatusEnum.RUNNING.code);
            }
        }
        return dto;
    }
}
