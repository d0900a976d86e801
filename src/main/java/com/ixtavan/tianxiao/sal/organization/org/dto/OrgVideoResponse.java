package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

/**
 * A video of an org.
 */
@Data
public class OrgVideoResponse {
    private Long id;
    private String title;
    private String coverUrl;
    private String url;
}
