package com.ixtavan.tianxiao.sal.wechat.dto.msgfromapp;

import lombok.Data;

/**
 * The content of a message to a fan: the text, or the stored file (storageId, else url) of a picture or voice.
 */
@Data
public class MessageContentDto {
    private String text;
    private Integer storageId;
    private String url;
}
