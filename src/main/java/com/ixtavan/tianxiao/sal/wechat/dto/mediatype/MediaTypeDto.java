package com.ixtavan.tianxiao.sal.wechat.dto.mediatype;

import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A kind of menu/reply content as offered to an org: its value, label and, for link kinds, the org's link.
 */
@Data
@NoArgsConstructor
public class MediaTypeDto {
    private Integer value;
    private String label;
    private String url;

    public MediaTypeDto(MediaType mediaType, OrgWechatDto orgWechatDto) {
        this.value = mediaType.getValue();
        this.label = mediaType.getLabel();
        this.url = mediaType.getUrl(orgWechatDto);
    }
}
