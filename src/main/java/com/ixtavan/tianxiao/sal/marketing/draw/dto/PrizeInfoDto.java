package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;

import org.springframework.beans.BeanUtils;

import lombok.Data;

/**
 * A prize of a draw: grade (1 = first prize), daily number, total countLimit, winNum given so far,
 * probability in percent.
 */
@Data
public class PrizeInfoDto {
    private Long id;
    private Long activityId;
    private Integer grade;
    private String name;
    private String url;
    private Integer number;
    private Integer countLimit;
    private Integer winNum;
    private Integer probability;

    public static PrizeInfoDto buildDto(PrizeInfo po) {
        PrizeInfoDto dto = new PrizeInfoDto();
        BeanUtils.copyProperties(po, dto);
        return dto;
    }

    public PrizeInfo buildPo() {
        PrizeInfo po = new PrizeInfo();
        BeanUtils.copyProperties(this, po);
        return po;
    }
}
