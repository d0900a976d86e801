package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

/**
 * A bucket (folder) of materials for the org home pages.
 */
@Data
public class OrgMaterialBucketDto {
    private Long id;
    private String name;
}
