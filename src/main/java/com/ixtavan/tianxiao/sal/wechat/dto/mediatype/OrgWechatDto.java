package com.ixtavan.tianxiao.sal.wechat.dto.mediatype;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An org with its number and the app id of its official account (what the menu and reply links are built from).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrgWechatDto {
    private Integer orgId;
    private Integer orgNumber;
    private String appId;
}
