package com.ixtavan.tianxiao.biz.wx.dto.request;

import java.util.Collection;
import java.util.Date;

import lombok.Data;

/**
 * Filters of the online-school student list: a name/mobile key, the enable status, lesson statuses and a
 * creation-time window.
 */
@Data
public class WxStuSearchDto {
    private String key;
    private Integer enableStatus;
    private Collection<Integer> status;
    private Date start;
    private Date end;
}
