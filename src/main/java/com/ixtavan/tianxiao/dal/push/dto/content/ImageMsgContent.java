package com.ixtavan.tianxiao.dal.push.dto.content;

import lombok.Data;

/**
 * An image of a message: its stored file and URL.
 */
@Data
public class ImageMsgContent implements MsgContent {
    private String url;
    private long storageId;
}
