package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** What a WeChat share of a lesson or a room shows. */
@Data
public class ShareDataVO {

    private String title;

    private String content;

    private String imageUrl;

    private String shareUrl;
}
