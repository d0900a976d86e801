package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The draw page a fan sees: the activity detail (copied in), the org behind it, and the draws the fan
 * has left today.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DrawActivityRenderDto extends DrawActivityDetail {
    private String orgName;
    private String orgLogo;
    private String orgPhone;
    private Long orgNumber;
    private String orgWeiPage;
    private Integer remainCount;
}
