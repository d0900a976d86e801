package com.ixtavan.tianxiao.sal.wechat.dto.wechatapi;

import lombok.Data;

/**
 * A temporary material uploaded to WeChat (media/upload): usable by its mediaId for three days.
 */
@Data
public class TempMediaApiDto {
    private String type;
    private String mediaId;
    private Long createdAt;
}
