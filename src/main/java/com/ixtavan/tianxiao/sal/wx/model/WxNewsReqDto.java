package com.ixtavan.tianxiao.sal.wx.model;

import java.util.Date;

import lombok.Data;

/**
 * Filters of the news list: category, a key matched in the title, publish status and a creation-time range
 * (each null leaves its filter out).
 */
@Data
public class WxNewsReqDto {

    private Long categoryId;
    private String key;
    private Integer status;
    private Date start;
    private Date end;
}
