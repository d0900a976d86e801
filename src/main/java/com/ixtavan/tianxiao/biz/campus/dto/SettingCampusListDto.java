package com.ixtavan.tianxiao.biz.campus.dto;

import lombok.Data;

/**
 * One campus of the campus settings list, with its WeChat official account.
 */
@Data
public class SettingCampusListDto {
    /** org_sub_account id */
    private Integer campusId;
    private String campusName;
    private Integer campusNumber;
    private Integer campusType;
    private Integer onlineType;
    private String onlineTypeName;
    private Long areaId;
    private String province;
    private String city;
    private String presidentName;
    private String mobile;
    private String coverUrl;
    /** accounts of the campus, its principal included */
    private Integer accountSum;
    private Integer wechatType;
    private String wechatTypeStr;
    private String wechatUrl;
    private String wechatName;
    private String orgWechatType;
}
