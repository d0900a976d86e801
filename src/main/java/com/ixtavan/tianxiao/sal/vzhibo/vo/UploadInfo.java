package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** The file of a picture or voice message. */
@Data
public class UploadInfo {

    private Long storageId;

    private String url;

    private Integer width;

    private Integer height;

    /** Length of a voice message. */
    private Integer duration;
}
