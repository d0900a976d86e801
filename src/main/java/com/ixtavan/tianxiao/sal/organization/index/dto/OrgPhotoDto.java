package com.ixtavan.tianxiao.sal.organization.index.dto;

import lombok.Data;

/**
 * A picture of an org with its file's URL.
 */
@Data
public class OrgPhotoDto {
    private Integer id;
    private Integer category;
    private Integer storageId;
    private String url;
}
