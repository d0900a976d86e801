package com.ixtavan.tianxiao.sal.wx.model;

import java.util.Date;

import lombok.Data;

/**
 * A news item of the org's online school as lists show it: with its category name, cover URL and operator name.
 */
@Data
public class WxNewsBaseDto {

    private Long id;
    private String title;
    private Long categoryId;
    private String categoryName;
    private Long coverId;
    private String coverUrl;
    private Integer status;
    private Date publishTime;
    private Integer operatorId;
    private String operatorName;
    private Date createTime;
    private Date updateTime;
}
