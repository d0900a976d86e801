package com.ixtavan.tianxiao.sal.push.dto;

import lombok.Data;

/**
 * The content of a WeChat message: its text, or the media URL.
 */
@Data
public class ContentDto {

    private String content;

    private String url;
}
