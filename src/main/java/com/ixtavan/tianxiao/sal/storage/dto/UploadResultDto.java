package com.ixtavan.tianxiao.sal.storage.dto;

import lombok.Data;

/**
 * A file stored by StorageService: its name (the key it was given under, else the file's name), the storage's
 * fid and sn, its size, extension and URL.
 */
@Data
public class UploadResultDto {

    private String name;

    private String fid;

    private String sn;

    private Long size;

    private String mimetype;

    private String url;
}
