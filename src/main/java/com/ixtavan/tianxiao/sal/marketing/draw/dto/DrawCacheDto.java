package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * What a draw needs, kept in Redis: times (epoch ms), status, draws per user and day
 * (limitCount), the prizes by grade with their probabilities out of baseNum.
 */
@Data
public class DrawCacheDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Probabilities are percent: what the prizes leave of 100 is the chance to win nothing. */
    public static final int BASE_NUM = 100;

    private Long activityId;
    private Long orgId;
    private Integer templateId;
    private long startTime;
    private long endTime;
    private Integer status;
    private Integer delStatus;
    private Integer infoFillStatus;
    private int limitCount;
    private int baseNum;
    private int[] probabilities;
    private PrizeInfo[] prizes;

    /** Null when there is no such activity; prizes in grade order. */
    public static DrawCacheDto getInstance(DrawInfo drawInfo, List<PrizeInfo> prizeInfos) {
        if (drawInfo == null) {
            return null;
        }
        DrawCacheDto dto = new DrawCacheDto();
        dto.setActivityId(drawInfo.getActivityId());
        dto.setOrgId(drawInfo.getOrgId());
        dto.setTemplateId(drawInfo.getTemplateId());
        dto.setStartTime(drawInfo.getStartTime() == null ? 0L : drawInfo.getStartTime().getTime());
        dto.setEndTime(drawInfo.getEndTime() == null ? 0L : drawInfo.getEndTime().getTime());
        dto.setStatus(drawInfo.getStatus());
        dto.setDelStatus(drawInfo.getDelStatus());
        dto.setInfoFillStatus(drawInfo.getInfoFillStatus());
        dto.setLimitCount(drawInfo.getCountLimit() == null ? 0 : drawInfo.getCountLimit());
        dto.setBaseNum(BASE_NUM);
        PrizeInfo[] prizes = prizeInfos == null ? new PrizeInfo[0] : prizeInfos.toArray(new PrizeInfo[0]);
        int[] probabilities = new int[prizes.length];
        for (int i = 0; i < prizes.length; i++) {
            probabilities[i] = prizes[i].getProbability() == null ? 0 : prizes[i].getProbability();
        }
        dto.setPrizes(prizes);
        dto.setProbabilities(probabilities);
        return dto;
    }
}
